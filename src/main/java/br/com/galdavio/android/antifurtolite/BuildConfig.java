package br.com.galdavio.android.antifurtolite;

public final class BuildConfig {  

    public final static boolean DEBUG = true;  


}
