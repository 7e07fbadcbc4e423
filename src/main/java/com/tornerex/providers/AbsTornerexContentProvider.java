/*
 * Abstract base for REST-backed content providers; its creation step reports success without doing
 * any setup.
 */
package com.tornerex.providers;

import com.xtreme.rest.providers.RestContentProvider;

@Deprecated
public abstract class AbsTornerexContentProvider extends RestContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }
    
}
