/* Stand-in for the Facebook SDK's CallbackManager: hands activity results to the callbacks that the login
 * manager and share dialogs register under their request codes. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager
{
    boolean onActivityResult( int requestCode, int resultCode, Intent data );

    /** What a registered callback does with the activity result of its request code. */
    interface ResultHandler
    {
        void onActivityResult( int resultCode, Intent data );
    }

    class Factory
    {
        public static CallbackManager create()
        {
            return new Impl();
        }
    }

    class Impl implements CallbackManager
    {
        private final Map< Integer, ResultHandler > m_Handlers = new HashMap<>();

        public void registerCallback( int requestCode, ResultHandler handler )
        {
            m_Handlers.put( requestCode, handler );
        }

        @Override
        public boolean onActivityResult( int requestCode, int resultCode, Intent data )
        {
            ResultHandler handler = m_Handlers.get( requestCode );
            if ( handler == null ) return false;
            handler.onActivityResult( resultCode, data );
            return true;
        }
    }
}
