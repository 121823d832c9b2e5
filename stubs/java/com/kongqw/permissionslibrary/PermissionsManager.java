/*
 * Stand-in for the permission helper of com.kongqw's library, which these machines can't fetch.
 * The app only declares a field of this type.
 */
package com.kongqw.permissionslibrary;

public class PermissionsManager {
}
