/*
 * Loads five HelveticaNeue typefaces from the app's font assets into static fields, and the static
 * getters hand those fields out. The fields hold null until one Fuentes has been constructed with
 * a Context. Each later construction loads all five files again and replaces the shared instances.
 */
package com.zaldatec.unicages.domain;

import android.content.Context;
import android.graphics.Typeface;

public class Fuentes {

    public static Typeface NeueB;
    public static Typeface NeueR;
    public static Typeface NeueM;
    public static Typeface NeueL;
    public static Typeface NeueCB;

    /**
     * The Context is used only to reach its AssetManager and is not kept. Each path must exist
     * under the assets font folder.
     */
    public Fuentes(Context context) {
        NeueB = Typeface.createFromAsset(context.getAssets(),"font/HelveticaNeue-Bold.ttf");
        NeueL = Typeface.createFromAsset(context.getAssets(),"font/HelveticaNeue-Light.ttf");
        NeueM = Typeface.createFromAsset(context.getAssets(),"font/HelveticaNeue-Medium.ttf");
        NeueR = Typeface.createFromAsset(context.getAssets(),"font/HelveticaNeue-Regular.ttf");
        NeueCB = Typeface.createFromAsset(context.getAssets(),"font/HelveticaNeue-CondensedBold.ttf");
    }

    /**
     * Reads the shared field without loading anything, so it returns null if no Fuentes has been
     * created yet.
     */
    public static Typeface getNeueB() {
        return NeueB;
    }

    public static Typeface getNeueL() {
        return NeueL;
    }

    public static Typeface getNeueM() {
        return NeueM;
    }

    public static Typeface getNeueR() {
        return NeueR;
    }

    public static Typeface getNeueCB() {
        return NeueCB;
    }
}
