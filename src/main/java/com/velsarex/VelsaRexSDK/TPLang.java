/*
 * Validates a list of raw tokens and evaluates them as a boolean program against a URL. Each raw
 * token carries its text at key 0 and a numeric type at key 1. The constructor turns each one into
 * a single-entry SparseArray keyed by its type, and both toString and evaluate rely on that shape.
 * evaluate works on a copy of the list, so one TPLang instance can be run against many URLs.
 */
package com.velsarex.VelsaRexSDK;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/*
 * Small stack machine that evaluates a token program, given in reverse Polish
 * notation, against a URL. Control tokens are stored under key 22 and data
 * tokens (regular expressions) under key 33.
 */
class TPLang {

	/**
	 * Control tokens are one-character strings compared with equals, so a control token's text
	 * must be exactly one of these characters.
	 */
	static final String controlNot   = new String(new char[] {2}); 
	static final String controlUrl   = new String(new char[] {3}); 
	static final String controlEnd   = new String(new char[] {4}); 
	static final String controlAnd  = new String(new char[] {5}); 
	static final String controlOr   = new String(new char[] {6}); 

	static final String controlMatch = new String(new char[] {1}); 
	
	/**
	 * Each entry maps exactly one key, 22 or 33, to the token string, so keyAt(0) gives its type.
	 */
	ArrayList<SparseArray<Object>> tokens = null;
	
	TPLang (List<SparseArray<Object>> data) {
		if (TPLog.LOG13.isEnabled()) {
			TPLog.LOG13.d("TPLang", "TPlang created");
		}	 
		
		ArrayList<SparseArray<Object>> list = new ArrayList<SparseArray<Object>>(data.size());
		
		for (SparseArray<Object> tok : data) {
			
			// Only the entry count is checked here; a token without keys 0 and 1 still passes this
			// check and then fails one of the null checks below.
			if( tok.size() < 2)
				throw new IllegalArgumentException("Unknown Token format");
			
			String value = (String)tok.get(0);
			
			Number type = (Number)tok.get(1);
			if (type == null)
				throw new IllegalArgumentException("No Token type");
			
			if (value == null)
				throw new IllegalArgumentException("No value");
			
			int key =type.intValue();
			
			if (key == 22) {
				if( value.equals(controlMatch) || 
					value.equals(controlUrl)   ||  
					value.equals(controlAnd)  ||
					value.equals(controlOr)   ) {
					  
						SparseArray<Object> tlProg = new SparseArray<Object>();
						tlProg.put(22, value);
						list.add(tlProg);
					} else {
						throw new IllegalArgumentException("Unknown Control Token");
					}
			} else if (key == 33) {
				// An empty pattern would find a match in every URL, so it is rejected at
				// construction.
				if (value.length() <= 0)
					throw new IllegalArgumentException("Empty regex");
				SparseArray<Object> tlProg = new SparseArray<Object>();
				tlProg.put(33, value);
				list.add(tlProg);
			} else {
				throw new IllegalArgumentException("Unknown token type");
			}
		}//foreach tok

		tokens = list;
	}
	
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("--- Token list ---\n");
		for (SparseArray<Object> tok : tokens) {
			// This relies on the constructor storing one key per token.
			int key = tok.keyAt(0);
			if (key == 22) {
				String value = (String)tok.get(22);
				if (value.equals(controlMatch))
					value = "match";
				else
				if (value.equals(controlUrl))
					value = "url";
				else
				if (value.equals(controlAnd))
					value = "and";
				else
				if (value.equals(controlOr))
					value = "or";
				
				builder.append(" Control: ").append(value).append("\n");
					
			} else 
			if (key == 33) {
				builder.append(" DATA: ").append(tok.get(33)).append("\n");
			} else {
				builder.append("UNKNOWN TOKEN!!!\n");
			}
		}
		
		return builder.toString();
	}
	
	
	boolean evaluate(String url) {//true when the program leaves a positive number
		
		if (TPLog.LOG13.isEnabled()) {
			TPLog.LOG13.d("TPLang", "TPLang run on URL: '"+url+"'");
		}
		
		Stack<Object> stack = new Stack<Object>(); //any type allowed as arg
		
		// Working on a copy leaves tokens intact for later calls.
		List<SparseArray<Object>> list = new ArrayList<SparseArray<Object>>(tokens);
		
		while (!list.isEmpty()) {
			SparseArray<Object> tok = list.remove(0);
			int key;
			try {
				key = Integer.valueOf(tok.keyAt(0)).intValue();
			} catch (Exception e) {
				throw new IllegalArgumentException("Token not Number "+ e.toString());
			}
			
			if (key == 22) {//control token
				
				Object tag = tok.get(22);
				
				if (TPLog.LOG13.isEnabled()) {
					TPLog.LOG13.d("TPLang", "Got TPL_TOKEN_TYPE_CTL");
				}	
				
				if (tag.equals(controlUrl)) {
					if (TPLog.LOG13.isEnabled()) {
						TPLog.LOG13.d("TPLang", "Got TPL_TOK_CTL_URL, will push: '"+url+"'");
					}
					stack.push(url); //push URL
				} else if (tag.equals(controlMatch)) {
					if (TPLog.LOG13.isEnabled()) {
						TPLog.LOG13.d("TPLang", "Got TPL_TOK_CTL_MATCH");
					}
					// The regex is on top of the stack, so the program must push the target first.
					// An empty stack throws EmptyStackException, and a Long in either slot throws
					// ClassCastException.
					String regex  = (String)stack.pop();
					String target = (String)stack.pop();
					
					if (TPLog.LOG13.isEnabled()) {
						TPLog.LOG13.d("TPLang", "MATCHing '"+target+"' REGEX: '"+regex+"'");
					}

					// The pattern is compiled on every run, and a bad regex throws
					// PatternSyntaxException. find accepts a match anywhere in the target, not
					// only a full match.
					Pattern p = Pattern.compile(regex);
					Matcher m = p.matcher(target);
					
					// The result is pushed as a Long so that and, or and the final check can read
					// it as a Number.
					Long matched = m.find() ? 1L : 0L;
					
					if (TPLog.LOG13.isEnabled()) {
						TPLog.LOG13.d("TPLang", "MATCHED: "+matched.toString());
					}
					
					stack.push(matched); //at end there must be just one
					
				} else if (tag.equals(controlAnd) || tag.equals(controlOr)) {
					
					boolean andOper = tag.equals(controlAnd);
					
					if (TPLog.LOG13.isEnabled()) {
						TPLog.LOG13.d("TPLang", andOper ? "Got AND" : "Got OR");
					}
					
					// Any value above zero counts as true. For example, with stack [1, 0], and
					// pushes 0 and or pushes 1.
					Number right = (Number)stack.pop(); //not very safe (assume proper binary
					Number left = (Number)stack.pop();  //expression)

					boolean rightTrue = right.intValue() > 0;
					boolean leftTrue = left.intValue() > 0;
					
					if (andOper)	
					    stack.push( (rightTrue && leftTrue) ? 1L : 0L); 
					else    
					    stack.push( (rightTrue || leftTrue) ? 1L : 0L); 
						
				}

			} else if (key == 33) {//just push it
				
				Object str = tok.get(33);
				
				if (TPLog.LOG13.isEnabled()) {
					TPLog.LOG13.d("TPLang", "Got TPL_TOKEN_TYPE_DATA: '"+str+"'");
				}
				
				// Data strings are pushed unchanged and become regexes only when match pops them.
				stack.push(str);
				
			} else { //internal error
				if (TPLog.LOG13.isEnabled()) {
					TPLog.LOG13.d("TPLang", "Internal error, unknown tag!");
				}
			}
			
		}
		
		if (list.isEmpty()) {
			if (TPLog.LOG13.isEnabled()) {
				TPLog.LOG13.d("TPLang", "Finished");
			}
		}
		
		// For example, url followed by data leaves two items and throws here, while a lone data
		// token leaves a String and fails the Number check below.
		if (stack.size() != 1)
			throw new IllegalArgumentException("some leftover tokens");
		
		  Object result = stack.pop();
		  if ( !( result instanceof Number ) )
			  throw new IllegalArgumentException("last token not Number");

		  return ((Number)result).intValue() > 0;
	}	



}
