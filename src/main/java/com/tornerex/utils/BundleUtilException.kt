/*
 * Marks a JSON value of a type that BundleUtil does not handle.
 */
package com.tornerex.utils

import com.tornerex.exceptions.TornerexException

class BundleUtilException(
        msg: String
) : TornerexException(msg) {
}
