package com.rensavan.design;

public final class R {
    private R() {}
}
