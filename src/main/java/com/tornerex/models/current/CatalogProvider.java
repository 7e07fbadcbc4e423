/*
 * Keeps one provider per catalog id in a static map and pages through that catalog's lots: a
 * caller subscribes to getObservable(), calls getInitialPageFromServer(), then
 * getNextPageFromServer(), and each page arrives as a list on the subject. On failure the counter
 * steps back and the subject is replaced, so the error ends only the old stream.
 */
package com.tornerex.models.current;

import com.tornerex.models.Lot;
import com.tornerex.network.TornerexRestApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * A catalog's lots, page by page: each page fetched is handed to the subscribers of
 * getObservable(). One provider per catalog id.
 */
public class CatalogProvider {
    /**
     * Touched only inside the synchronized getInstance, so threads asking for one id get one
     * provider.
     */
    private static final Map<String, CatalogProvider> instances = new HashMap<>();

    private final String catalogId;
    private PublishSubject<List<Lot>> subject = PublishSubject.create();
    private int page = 0;

    private CatalogProvider(String catalogId) {
        this.catalogId = catalogId;
    }

    public static synchronized CatalogProvider getInstance(String catalogId) {
        CatalogProvider provider = instances.get(catalogId);
        if (provider == null) {
            provider = new CatalogProvider(catalogId);
            instances.put(catalogId, provider);
        }
        return provider;
    }

    public Observable<List<Lot>> getObservable() {
        return subject;
    }

    public void getInitialPageFromServer() {
        page = 1;
        fetch(page);
    }

    public void getNextPageFromServer() {
        page++;
        fetch(page);
    }

    private void fetch(final int page) {
        TornerexRestApi.instance.getCatalogDetail(catalogId, page, new Callback<List<Lot>>() {
            @Override
            public void success(List<Lot> lots, Response response) {
                subject.onNext(lots);
            }

            @Override
            public void failure(RetrofitError error) {
                // Steps back only if no later call moved the counter; e.g. page 3 fails while page
                // is 3, so page becomes 2 and the next call asks for 3 again.
                if (CatalogProvider.this.page == page) {
                    CatalogProvider.this.page = page - 1;
                }
                PublishSubject<List<Lot>> failed = subject;
                // Swapped before onError, so a subscriber that calls getObservable() again while
                // handling the error gets the new subject.
                subject = PublishSubject.create();
                failed.onError(error);
            }
        });
    }
}
