/*
 * Runs Firebase setup at app start. It initializes the default Firebase app, subscribes the device
 * to the "news" topic and enables messaging auto-init. It then fetches the instance id and token
 * asynchronously and sends the token to the registration endpoint with the current application id.
 * Exceptions from the synchronous setup are logged, and the registration outcome is only logged.
 */
package com.allalin.twixlreader.shared.kits

import android.content.Context
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessaging
import com.allalin.articlelibrary.data.retrofit.base.TWXRetroCallback
import com.allalin.articlelibrary.data.retrofit.calls.RegisterCalls
import com.allalin.articlelibrary.data.retrofit.model.RegisterModel
import com.allalin.articlelibrary.data.userSettings.TWXReaderSettings
import com.allalin.articlelibrary.kits.core.TWXLogger

object TWXFirebaseKit {

    /**
     * This is the single entry point; registration completes later, on the success listener.
     */
    fun performStartupTasks(context: Context) {
        registerAppId(context)
    }

    /**
     * Register application id for firebase messaging.
     */
    private fun registerAppId(context: Context) {
        try {
            /* Assure the default firebase app instance */
            FirebaseApp.initializeApp(context)

            // Both messaging calls use the default app, so they depend on the initializeApp call
            // above running first.
            FirebaseMessaging.getInstance().subscribeToTopic("news")
            FirebaseMessaging.getInstance().isAutoInitEnabled = true

            // The listener runs after this method returns, outside the try block, so exceptions
            // thrown inside it are not caught by the catch below.
            FirebaseInstanceId.getInstance()
                .instanceId
                .addOnSuccessListener(OnSuccessListener { instanceIdResult ->
                    TWXLogger.info("FIREBASE INSTANCE ID: " + instanceIdResult.id)
                    TWXLogger.info("FIREBASE INSTANCE TOKEN RECEIVED")

                    RegisterCalls.register(
                        context,
                        TWXReaderSettings.applicationId(),
                        instanceIdResult.token,
                        object : TWXRetroCallback<RegisterModel>() {
                            // Failure is only logged; the token is not resent until the next
                            // startup or token refresh.
                            override fun onFailure(throwable: Throwable) {
                                TWXLogger.info("FAILED TO SEND THE NOTIFICATION TOKEN")
                            }

                            // The response code and model are not inspected; any response counts
                            // as success for logging.
                            override fun onResponse(code: Int, model: RegisterModel) {
                                TWXLogger.info("SUCCESSFULLY SEND THE NOTIFICATION TOKEN")
                            }
                        })
                })
        } catch (e: Exception) {
            TWXLogger.error(e)
        }
    }
}
