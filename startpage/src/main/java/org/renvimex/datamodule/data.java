package org.renvimex.datamodule;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.NbPreferences;

/*
 * Shared settings and helpers of the application: the home directory, error
 * logging and the "show on startup" preference of the start page.
 */
public class data {

    public static String getHomeDir() {
        return System.getProperty("user.home");
    }

    public static void printStackTrace(Exception ex) {
        Logger.getLogger(data.class.getName()).log(Level.INFO, null, ex);
    }

    public static void saveStartup(boolean startup) {
        NbPreferences.forModule(data.class).putBoolean("startup", startup);
    }

    public static Boolean loadStartup() {
        return NbPreferences.forModule(data.class).getBoolean("startup", true);
    }
}
