// Stand-in for the Tapjoy SDK's purchase/reward request, which no registry serves (no content ever
// makes one in the stand-in).
package com.tapjoy;

public interface TJActionRequest {}
