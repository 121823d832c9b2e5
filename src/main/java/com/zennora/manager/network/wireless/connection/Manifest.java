/*
 * Keeps the name of this package's C2D_MESSAGE permission as a string constant nested in
 * permission.
 */
package com.zennora.manager.network.wireless.connection;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.zennora.manager.network.wireless.connection.permission.C2D_MESSAGE";
    }
}
