/*
 * Provides the account authenticator that the system binds to through this service, so an account
 * type can exist for the sync machinery. The service builds one Authenticator in onCreate and
 * hands its binder to every client in onBind. The authenticator answers add-account requests with
 * an empty result and credential confirmation with null. It throws on every other account
 * operation.
 */
package com.cyvilix.comics.now.sync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class UpAuthService extends Service
{
    /**
     * Created in onCreate; getAuthenticator builds it again if it is still null, so onBind always
     * has an instance to return.
     */
    private Authenticator authenticator;

    @Override
    public void onCreate()
    {
        authenticator = new Authenticator(this);
    }

    private Authenticator getAuthenticator()
    {
        if (authenticator == null)
        {
            authenticator = new Authenticator(this);
        }
        return authenticator;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return getAuthenticator().getIBinder();
    }

    /**
     * Inner class, so each instance keeps a reference to the enclosing service, which also passes
     * itself as the context.
     */
    class Authenticator extends AbstractAccountAuthenticator
    {
        public Authenticator(Context context)
        {
            super(context);
        }

        @Override
        public final Bundle addAccount(AccountAuthenticatorResponse response, String accountType,
                                       String authTokenType, String[] requiredFeatures, Bundle options)
        {
            // An empty Bundle carries neither an intent nor an account result, so the add request
            // completes without showing any screen.
            return new Bundle();
        }

        @Override
        public final Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options)
        {
            return null;
        }

        @Override
        public final Bundle editProperties(AccountAuthenticatorResponse response, String accountType)
        {
            // This and every remaining operation throws, so a caller reaching these paths gets an
            // exception rather than a result.
            throw new UnsupportedOperationException();
        }

        @Override
        public final Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                         Bundle options)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public final String getAuthTokenLabel(String authTokenType)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features)
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public final Bundle updateCredentials(AccountAuthenticatorResponse response, Account account,
                                              String authTokenType, Bundle options)
        {
            throw new UnsupportedOperationException();
        }
    }
}
