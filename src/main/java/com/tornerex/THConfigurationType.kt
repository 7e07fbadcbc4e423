/*
 * The three server environments THConfig chooses between, stored by name.
 */
package com.tornerex

enum class THConfigurationType {
    LOCAL, STAGING, PRODUCTION
}
