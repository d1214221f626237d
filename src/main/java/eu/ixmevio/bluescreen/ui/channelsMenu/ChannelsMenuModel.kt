/*
 * Fetches a channel list as JSON text and turns it into Channel objects. For each channel with a
 * directory URI it fetches a second JSON array of timestamp and program pairs and stores it as the
 * channel's ProgramList. The result is posted to a LiveData. Any failure to read or parse gives an
 * empty list or an empty program list rather than an exception.
 */
package eu.ixmevio.bluescreen.ui.channelsMenu

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import eu.ixmevio.bluescreen.common.CHANNELS_URL
import eu.ixmevio.bluescreen.common.Channel
import eu.ixmevio.bluescreen.common.EMPTY_PROGRAM_LIST
import eu.ixmevio.bluescreen.common.ProgramList
import eu.ixmevio.bluescreen.utilities.jsonArrayToList
import eu.ixmevio.bluescreen.utilities.readTextFromUrl

import java.util.LinkedList

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class ChannelsMenuModel : ViewModel() {

    val channelsData = MutableLiveData<List<Channel>>()

    /**
     * The system property, when set, replaces CHANNELS_URL. All fetches run on the caller's
     * thread; postValue makes that safe off the main thread.
     */
    fun resetChannelsData() = channelsData.postValue(channelsLoadFromURI(System.getProperty("bluescreen.channels.url", CHANNELS_URL)))
}

/**
 * Malformed JSON is logged and yields an empty list. An entry without a name or URI is logged and
 * skipped; a missing directoryURI or logoURI gives null.
 */
private fun channelsByJSON(contentText: String): List<Channel> {
    val json = try {
        JSONArray(contentText)
    } catch (e: JSONException) {
        Log.e("Error", e.message ?: "Some mistake at json parser")
        return emptyList()
    }
    val list = jsonArrayToList<JSONObject>(json)
    if (list.isEmpty()) return emptyList()
    val channels = LinkedList<Channel>()
    list.forEach { obj: JSONObject ->
        val channel = try {
            // getString throws when name or URI is missing, so that entry is skipped.
            Channel(obj.getString("name"), obj.getString("URI"), obj.optString("directoryURI", null), obj.optString("logoURI", null))
        } catch (e: JSONException) {
            Log.e("Error", e.message ?: "Some mistake at json parser")
            return@forEach
        }
        // A blank or missing directoryURI leaves programs as constructed.
        if (!channel.directoryURI.isNullOrBlank()) channel.programs = loadPrograms(channel.directoryURI!!)
        channels.add(channel)
    }
    return channels
}

/**
 * A failed read (null) or blank text both give an empty list.
 */
internal fun channelsLoadFromURI(uri: String) = readTextFromUrl(uri)?.let { if (!it.isBlank()) channelsByJSON(it) else emptyList<Channel>() } ?: emptyList()

private fun loadPrograms(uri: String): ProgramList {
    val programs =
            readTextFromUrl(uri)?.let {
                if (!it.isBlank())
                    try {
                        // A missing key throws and empties the whole directory. A duplicate
                        // timestamp keeps the last entry: timestamps 1→A, 1→B give {1: B}.
                        jsonArrayToList<JSONObject>(JSONArray(it))?.map { obj: JSONObject ->
                            obj.getLong("timestamp") to obj.getString("program")
                        }?.toMap() ?: emptyMap()
                    } catch (e: JSONException) {
                        emptyMap<Long, String>()
                    }
                else emptyMap<Long, String>()
            } ?: emptyMap()

    // An empty map returns the shared EMPTY_PROGRAM_LIST, not a new ProgramList.
    return if (programs.isEmpty()) EMPTY_PROGRAM_LIST
    else ProgramList(programs)
}
