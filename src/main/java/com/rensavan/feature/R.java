package com.rensavan.feature;

public final class R {
    private R() {}
}
