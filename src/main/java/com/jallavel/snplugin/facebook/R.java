package com.jallavel.snplugin.facebook;

public final class R {

    private R() {
    }
}
