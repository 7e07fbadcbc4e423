package com.dalsalio.TrustDefender.internal;

final class AesTables
{
    public String te3;
    public String sBox;
    public String te2;
    public String te1;
    public String te0;
    public String invSBox;

    public AesTables() {}
}
