/*
 * Creates a new user through RepositoryApi when the current login is a master. createNewUser runs
 * local checks in order and, if all pass, sends a request built from the stored username and
 * password. Each outcome becomes a ResponseRequest posted to one LiveData. Check failures are
 * posted before createNewUser returns, so an observer sees them at once, while the API answer
 * arrives later through the callback.
 */
package cynevo.sc3androidclient.libgsurf.method

import android.content.Context

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import cynevo.sc3androidclient.libgsurf.model.SC3LoginInfo
import cynevo.sc3androidclient.libgsurf.model.UserType
import cynevo.sc3androidclient.libgsurf.model.response.ResponseRequest
import cynevo.sc3androidclient.libgsurf.repository.RepositoryApi
import cynevo.sc3androidclient.libgsurf.repository.RepositoryShared

class GsurfCreateUser(
    private val androidContext: Context
) {

    private val repositoryShared: RepositoryShared by lazy {
        RepositoryShared(
            androidContext
        )
    }

    private val repositoryApi: RepositoryApi by lazy {
        RepositoryApi()
    }

    private val _value = MutableLiveData<ResponseRequest>()
    private val value: LiveData<ResponseRequest>
        get() {
            return _value
        }

    fun createNewUser(
        nickname: String,
        key: String
    ): LiveData<ResponseRequest> {
        validateCreateUserProcess(
            nickname = nickname,
            key = key
        )
        return value
    }

    private fun validateCreateUserProcess(nickname: String, key: String) {
        if (this.repositoryShared.getLoginType() != UserType.MASTER.value) {
            _value.value = ResponseRequest(
                statusCode = 422,
                message = "Usuario sem permissão para essa função"
            )
            return
        }
        // Rejects names under five characters and names made only of whitespace: "abcd" fails on
        // length, while five spaces pass the length test but fail isBlank.
        if (nickname.isBlank() || nickname.length < 5) {
            _value.value = ResponseRequest(
                statusCode = 422,
                message = "O nome do novo usuário precisa conter pelo menos 5 caracteres."
            )
            return
        }
        if (key.isBlank()) {
            _value.value = ResponseRequest(
                statusCode = 422,
                message = "Key em branco"
            )
            return
        }
        registerNewUser(nickname = nickname, key = key)
    }

    private fun registerNewUser(
        nickname: String,
        key: String
    ) {
        // Both values come from shared preferences; a missing one makes the !! below throw
        // NullPointerException instead of posting a result.
        val username = repositoryShared.loadSharedPrefValue(
            SC3LoginInfo.USERNAME.value
        )
        val password = repositoryShared.loadSharedPrefValue(
            SC3LoginInfo.PASSWORD.value
        )
        this.repositoryApi.generateRequest(
            nickname = nickname,
            username = username!!,
            password = password!!,
            key = key,
        ) {
            // The API marks failure with an identificationKey of "-1". Any other value, even null,
            // counts as success and is posted as the message, with null becoming an empty string.
            val hasError = it.identificationKey == "-1"
            if (hasError) {
                this._value.value = ResponseRequest(
                    statusCode = 400,
                    message = it.message.orEmpty()
                )
                return@generateRequest
            }
            this._value.value = ResponseRequest(
                statusCode = 200,
                message = it.identificationKey.orEmpty()
            )
        }
    }
}
