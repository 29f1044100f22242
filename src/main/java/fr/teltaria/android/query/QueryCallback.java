/*
 * Receives a query's outcome, tagged with the caller's queryId, as a CODE_QUERY status plus data.
 */
package fr.teltaria.android.query;

public interface QueryCallback<T> {

    enum CODE_QUERY {
        SUCCESS,
        SERVER_ERROR,
        NETWORK_ERROR,
        LOGIN_FAILED,
        NOT_AUTHORIZED,
        NOT_FOUND
    }

    void onQueryFinished(int queryId, CODE_QUERY code, T datas);

}
