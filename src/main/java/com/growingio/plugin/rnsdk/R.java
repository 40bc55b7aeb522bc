package com.growingio.plugin.rnsdk;

public final class R {
}
