/*
 * Empty class with no fields, constructors or methods.
 */
package com.velsarex.VelsaRexSDK.localProxy;

class BTLConnection$1 {
}
