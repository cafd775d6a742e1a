package com.gallevio.videolib;

import android.content.Context;

/**
 * CrittercismInitializer is to be implemented to include Crittercism initialization code
 * if using Crittercism SDK.
 */
public interface CrittercismInitializer {

    /**
     * Initializes Crittercism SDK.
     */
    public abstract void initCrittercism(Context context);
}
