package com.valvozo.company_18835;

public final class BuildConfig {
	public final static boolean DEBUG = false;
}
