/*
 * Keeps the set of profiles the user has connected with, and persists their ids as a JSON string
 * array in a file in the app cache directory. init builds the single instance, which registers
 * itself on the Otto bus, so getInstance returns null until init has run. On construction the file
 * is read once into memory. After that, each ProfileConnectionEvent for a profile not yet held
 * adds that profile and rewrites the whole file, and a UserSessionEndedEvent empties both the set
 * and the file.
 */
package com.pelnolin.app.connections;

import android.content.Context;

import com.pelnolin.app.models.db.entities.ProfileEntity;
import com.pelnolin.app.sessions.events.UserSessionEndedEvent;
import com.pelnolin.utils.FLog;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Manages connections with other Profiles.  New Profile connections can be added and retrieved from the Manager at any
 * time.
 * <p/>
 * The Manager will keep track of these connections in the event that the app closes/reopens.  Each time these new connections are added, the connections will
 * be serialized to a file so that they can be read back in when the app reopens.
 */
public class ConnectionManager {

    private static final String TAG = "ConnectionManager";
    private static final String CONNECTIONS_FILE_NAME = "my_connections.json";
    private static ConnectionManager instance;

    public static void init(Context context, Bus bus) {
        instance = new ConnectionManager(context, bus);
    }

    public static ConnectionManager getInstance() {
        return instance;
    }

    private Context context;
    private Bus bus;

    private Set<ProfileEntity> connections;
    private Gson gson;
    private File connectionsFile;

    private ConnectionManager(Context context, Bus bus) {
        this.context = context;
        this.bus = bus;
        // Registration is what makes the two @Subscribe methods below receive events posted on
        // this bus.
        this.bus.register(this);
        // The file sits in the app cache directory, which Android may clear. A missing file is
        // recreated empty on the next load or save.
        connectionsFile = new File(this.context.getCacheDir().getAbsolutePath() + File.separator + CONNECTIONS_FILE_NAME);
        gson = new Gson();
        loadConnectionsFromFile();
    }

    /**
     * Returns the live set this manager changes, not a copy, so callers see later additions and
     * the clear on session end.
     */
    public Set<ProfileEntity> getConnections() {
        return connections;
    }


    @Subscribe
    public void onProfileConnection(ProfileConnectionEvent event) {
        FLog.d(TAG, "Processing new Profile connection.");
        //If we do not yet contain this connection, add it to the set and save the connections to the file.
        if (!connections.contains(event.getTargetProfile())) {
            FLog.d(TAG, "We do not yet contain this connection, adding profile with id: " + event.getTargetProfile().getMyId());
            // Membership is decided by ProfileEntity's equals and hashCode, since the set is a
            // HashSet. This loop only logs each stored id and whether it equals the incoming
            // profile.
            FLog.d(TAG, "Other profiles:");
            for (ProfileEntity profile : connections) {
                FLog.d(TAG, " - id: " + profile.getMyId() + " is equal: " + profile.equals(event.getTargetProfile()));
            }
            // Every accepted profile triggers a rewrite of the entire file, not an append.
            connections.add(event.getTargetProfile());
            saveConnectionsToFile();
        }
    }

    @Subscribe
    public void onUserSessionEnded(UserSessionEndedEvent event) {
        clearAllConnections();
    }

    private void clearAllConnections() {
        // Memory is emptied before touching the file, so if recreating the file throws, the
        // in-memory set is still empty and only a warning is logged.
        connections.clear();
        try {
            clearFile();
        } catch (IOException e) {
            FLog.w(TAG, "Failed to clear Profile connections files.");
            FLog.w(TAG, e.toString());
        }
    }

    private void loadConnectionsFromFile() {
        FLog.d(TAG, "Loading connections from file.");
        try {
            ensureConnectionsFileExists();
            JsonReader reader = new JsonReader(new FileReader(connectionsFile));
            Type strArrayType = new TypeToken<String[]>() {
            }.getType();
            String[] profiles = gson.fromJson(reader, strArrayType);
            reader.close();
            FLog.d(TAG, "All connection profile Ids: " + Arrays.toString(profiles));
            // Only ids are stored on disk, so full profiles are rebuilt here through
            // ProfileEntity.loadGroup.
            connections = new HashSet<>(ProfileEntity.loadGroup(profiles));
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs whether loading succeeded or threw. A corrupt or unreadable file therefore
            // still leaves an empty set, and later contains and add calls do not hit a null field.
            if (null == connections) {
                connections = new HashSet<>();
            }
        }
    }

    private void saveConnectionsToFile() {
        FLog.d(TAG, "Saving connections to file.  There are currently: " + connections.size() + " connections in memory.");
        try {
            // Example: profiles with ids "a" and "b" become {"a","b"} and are written as
            // ["a","b"]. The order follows HashSet iteration, not insertion.
            String[] profileIds = new String[connections.size()];
            ProfileEntity[] profiles = connections.toArray(new ProfileEntity[0]);

            for (int i = 0; i < connections.size(); i++) {
                profileIds[i] = profiles[i].getMyId();
            }

            ensureConnectionsFileExists();
            // FileWriter without append truncates the file, so it holds just the current set after
            // each save.
            JsonWriter writer = new JsonWriter(new FileWriter(connectionsFile));
            Type strArrayType = new TypeToken<String[]>() {
            }.getType();
            gson.toJson(profileIds, strArrayType, writer);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // This second read only echoes the written file to the debug log. A failure here is
        // printed and leaves the saved data as it was.
        FLog.d(TAG, "After writing connections to file:");
        try {
            BufferedReader br = new BufferedReader(new FileReader(connectionsFile));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = br.readLine()) != null) {
                sb.append(line + "\n");
            }

            br.close();
            FLog.d(TAG, sb.toString());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void ensureConnectionsFileExists() throws IOException {
        if (!connectionsFile.exists()) {
            // createNewFile leaves a zero-byte file, which is what a first load or a just-cleared
            // file reads.
            connectionsFile.createNewFile();
        }
    }

    private void clearFile() throws IOException {
        // Deleting and then recreating leaves an empty file in place, not a missing one.
        connectionsFile.delete();
        ensureConnectionsFileExists();
    }

}
