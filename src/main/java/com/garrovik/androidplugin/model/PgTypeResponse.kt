/*
 * Holds one integer pg_type that defaults to 0 and cannot be set from outside.
 */
package com.garrovik.androidplugin.model

class PgTypeResponse {
    var pg_type = 0
        private set
}
