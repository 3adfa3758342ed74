package com.rensavan.core.upload;

public final class R {
    private R() {}
}
