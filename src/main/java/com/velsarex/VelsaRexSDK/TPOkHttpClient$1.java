package com.velsarex.VelsaRexSDK;
