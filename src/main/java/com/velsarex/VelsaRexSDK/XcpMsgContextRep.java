/*
 * Turns a decoded map into a context reply holding one main strategy (key 0) and a list of other
 * strategies (key 1), then hands itself to the control channel state machine when dispatched. A
 * nested factory, registered with XcpMsgUtils, lets the decoder build it from a map.
 */
package com.velsarex.VelsaRexSDK;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

/*
	Map[
		0 - strategy
		1 - other_strategies[
				map,
				...
			]
	]
*/

class XcpMsgContextRep extends XcpMsg{

    XcpMsgStrategy strategy;
    ArrayList<XcpMsgStrategy> otherStrategies = null;

    XcpMsgContextRep(SparseArray<Object> map){
        otherStrategies = new ArrayList<XcpMsgStrategy>();
        SparseArray<Object> strategyMap = null;
        try {
            strategyMap = (SparseArray) map.get(0);
            strategy = new XcpMsgStrategy(strategyMap);

            ArrayList<SparseArray<Object>> strategyOtherList =
                    (ArrayList<SparseArray<Object>>) map.get(1);
            // If key 1 is missing, the loop throws and the handler below catches it; strategies
            // added before a failure stay in the list.
            for (SparseArray<Object> otherMap : strategyOtherList) {
                XcpMsgStrategy otherStrategy = new XcpMsgStrategy(otherMap);
                otherStrategies.add(otherStrategy);
            }
        } catch (Exception e){
            // The default strategy and a null list apply only when key 0 never yielded a map, for
            // example because it held another type.
            if (strategyMap == null) {
                strategy = new XcpMsgStrategy();
                otherStrategies = null;
            }
        }
        if (TPLog.LOG13.isEnabled("XCP")){
            Log.d("XCP", "Ctx map: " + map);
        }
    }

    @Override
    void dispatch() {
        TPControlChannelStateMachine.getInstance().handleContextRep(this);
    }

    @Override
    public String toString(){
        StringBuilder buffer = new StringBuilder();
        buffer.append("XcpMsgContextRep:\n\tstrategy [\n"+strategy.toString() +"\n\t]");
        int i=0;
        // The list can be null here after the constructor's fallback.
        if (otherStrategies != null) {
            for (XcpMsgStrategy other : otherStrategies) {
                buffer.append("XcpMsgContextRep:\n\tstrategy_other["+i+"]:\n"+other.toString() +"\n\t]");
                i++;
            }
        }
        return buffer.toString();
    }


    private static class FactoryWorker implements XcpMsgUtils.XcpMsgCreator {
        @Override
        public XcpMsg create(SparseArray<Object> map){
            return new XcpMsgContextRep(map);
        }
    }

    // Registers the factory for message type 8
    static void register() {
        XcpMsgUtils.registerCreator(8, new FactoryWorker());
    }

}
