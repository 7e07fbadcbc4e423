package com.tornerex.models.current;

import com.tornerex.models.Lot;
import com.tornerex.network.TornerexRestApi;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * The upcoming lots of an auction, fetched on request and handed to the subscribers of
 * getObservable(). An error ends the current observable; later subscribers get a new one.
 */
public enum UpcomingLotsProvider {
    Instance;

    private PublishSubject<List<Lot>> subject = PublishSubject.create();

    public Observable<List<Lot>> getObservable() {
        return subject;
    }

    public void fetchFromServer(String auctionId) {
        TornerexRestApi.instance.getUpcomingLotsForAuction(auctionId, new Callback<List<Lot>>() {
            @Override
            public void success(List<Lot> lots, Response response) {
                subject.onNext(lots);
            }

            @Override
            public void failure(RetrofitError error) {
                PublishSubject<List<Lot>> failed = subject;
                subject = PublishSubject.create();
                failed.onError(error);
            }
        });
    }
}
