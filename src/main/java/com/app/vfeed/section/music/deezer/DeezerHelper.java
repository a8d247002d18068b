/*
 * Wraps the Deezer SDK in one static helper that signs the user in, runs either a track-list
 * player or a radio player, and turns the SDK's asynchronous JSON requests into small typed
 * callbacks. All state sits in static fields that every method shares: the DeezerConnect session,
 * the two players, the current lists, indexes and flags. init() lazily creates the session, and
 * almost every public method calls it first, so they can be used in any order. Playback methods
 * release whichever player exists before building a new one, so at most one player is live at a
 * time. Player events go to the listener registered through setCurrentPlayerListener.
 */
package com.app.vfeed.section.music.deezer;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.app.vfeed.section.music.DeezerFirstStartDialog;
import com.app.vfeed.section.music.model.PlayListWithTracksModel;
import com.app.vfeed.utils.DisplayMetrics;
import com.garlemex.sdk.model.Genre;
import com.garlemex.sdk.model.PlayableEntity;
import com.garlemex.sdk.model.Playlist;
import com.garlemex.sdk.model.Radio;
import com.garlemex.sdk.model.Track;
import com.garlemex.sdk.model.User;
import com.garlemex.sdk.network.connect.DeezerConnect;
import com.garlemex.sdk.network.connect.SessionStore;
import com.garlemex.sdk.network.connect.event.DialogListener;
import com.garlemex.sdk.network.request.DeezerRequest;
import com.garlemex.sdk.network.request.DeezerRequestFactory;
import com.garlemex.sdk.network.request.event.DeezerError;
import com.garlemex.sdk.network.request.event.JsonRequestListener;
import com.garlemex.sdk.player.RadioPlayer;
import com.garlemex.sdk.player.TrackPlayer;
import com.garlemex.sdk.player.event.RadioPlayerListener;
import com.garlemex.sdk.player.exception.TooManyPlayersExceptions;
import com.garlemex.sdk.player.networkcheck.WifiAndMobileNetworkStateChecker;

import java.util.ArrayList;
import java.util.Collections;

public class DeezerHelper {

    /**
     * Created once by init() and reused by every request and player; its session is restored from
     * and saved to SessionStore.
     */
    private static DeezerConnect deezerConnect;
    /**
     * At most one of radioPlayer and trackPlayer is non-null after a play call, because
     * releaseAllPlayers clears both first; radioPlayer takes priority in the skip and pause
     * methods.
     */
    private static RadioPlayer radioPlayer;
    private static TrackPlayer trackPlayer;
    /**
     * Application id handed to the DeezerConnect constructor in init().
     */
    private static final String DEEZER_APPLICATION_ID = "YOUR_DEEZER_APP_ID";
    /**
     * isPLaying is this class's own view of playback, flipped by the play and pause methods, not
     * read back from the player; addShowed is a one-shot flag so the account dialog opens at most
     * once per process.
     */
    private static boolean isPLaying, flowPlaying, addShowed = false;
    private static ArrayList<Radio> currentRadioList;
    private static ArrayList<PlayListWithTracksModel> currentPlaylists;
    /**
     * Id of the track the radio player last reported; the track player resets it to 0, so a
     * non-zero value means the current track came from radio.
     */
    private static long currentRadioTrackId;
    /**
     * Indexes into currentRadioList and currentTrackList; the track index is advanced by track end
     * and the skip methods, and playTrack ignores values outside the list.
     */
    private static int currentRadioPlayerRadioPosition = 0, currentTrackPlayerTrackPosition = 0;
    /**
     * Holds the track player's queue, or for radio the track list that setRadioTracks loads later.
     */
    private static ArrayList<Track> currentTrackList;
    private static Track currentTrack;
    /**
     * Used only to host the account dialog; set together with the listener.
     */
    private static Activity currentActivity = null;
    /**
     * Called from both players' callbacks without a null check, so setCurrentPlayerListener has to
     * run before playback starts.
     */
    private static RadioPlayerListenerTracks playserEventListener;

    /**
     * Player events for the UI: skipError on the SDK's too-many-skips signal, onTrackUpdate(Track)
     * from the track player, and onTrackUpdate(long) with only an id from the radio player.
     */
    public interface RadioPlayerListenerTracks {
        void skipError();
        void onTrackUpdate(Track track);
        void onTrackUpdate(long id);
    }

    public static long getCurrentRadioTrackId() {
        return currentRadioTrackId;
    }

    public static void setCurrentRadioTrackId(long currentRadioTrackId) {
        DeezerHelper.currentRadioTrackId = currentRadioTrackId;
    }

    public static boolean isAddShowed() {
        return addShowed;
    }

    public static void setAddShowed(boolean addShowed) {
        DeezerHelper.addShowed = addShowed;
    }

    /**
     * Filled by setPlaylistModel once all playlists have loaded their tracks.
     */
    public static ArrayList<PlayListWithTracksModel> getCurrentPlaylists() {
        return currentPlaylists;
    }

    public static void setCurrentPlaylists(ArrayList<PlayListWithTracksModel> currentPlaylists) {
        DeezerHelper.currentPlaylists = currentPlaylists;
    }

    public static ArrayList<Radio> getCurrentRadioList() {
        return currentRadioList;
    }

    public static void setCurrentRadioList(ArrayList<Radio> currentRadioList) {
        DeezerHelper.currentRadioList = currentRadioList;
    }

    public static int getCurrentRadioPlayerRadioPosition() {
        return currentRadioPlayerRadioPosition;
    }

    public static void setCurrentRadioPlayerRadioPosition(int currentRadioPlayerRadioPosition) {
        DeezerHelper.currentRadioPlayerRadioPosition = currentRadioPlayerRadioPosition;
    }

    /**
     * Does not call init(), so a method that runs init() must have been called first.
     */
    public static String getAccessToken() {
        return deezerConnect.getAccessToken();
    }

    public static ArrayList<Track> getCurrentTrackList() {
        return currentTrackList;
    }

    public static void setCurrentTrackList(ArrayList<Track> currentTrackList) {
        DeezerHelper.currentTrackList = currentTrackList;
    }

    public static Track getCurrentTrack() {
        return currentTrack;
    }

    public static void setCurrentTrack(Track currentTrack) {
        DeezerHelper.currentTrack = currentTrack;
    }

    /**
     * Reports the local flag, which pausePlayer toggles and releaseAllPlayers clears.
     */
    public static boolean isPLaying() {
        return isPLaying;
    }

    /**
     * Builds the connection only once; restoring from SessionStore brings back a saved login, so
     * isAuth can be true without a new authorize call.
     */
    private static void init() {
        if (deezerConnect == null) {
            deezerConnect = new DeezerConnect(DisplayMetrics.getContext(), DEEZER_APPLICATION_ID);
            SessionStore sessionStore = new SessionStore();
            sessionStore.restore(deezerConnect, DisplayMetrics.getContext());
        }
    }

    /**
     * Asks for the listed permission scopes; the SDK reports the outcome to dialogListener.
     */
    public static void auth(Activity activity, DialogListener dialogListener){
        init();
        String[] permissions = new String[] {
                "basic_access",
                "manage_library",
                "delete_library",
                "offline_access",
                "manage_community",
                "listening_history"
        };
        deezerConnect.authorize(activity, permissions, dialogListener);
    }

    /**
     * Persists the current session so init() can restore it next time; does not call init(), so
     * the session must already exist.
     */
    public static void saveStore(Context context){
        SessionStore sessionStore = new SessionStore();
        sessionStore.save(deezerConnect, context);
    }

    public static boolean isAuth() {
        init();
        // init() runs first, so a saved session is restored before it is checked.
        return deezerConnect.isSessionValid();
    }

    public static void setFlowPlaying(boolean _flowPlaying){
        flowPlaying = _flowPlaying;
    }

    public static boolean getFlowPlaying(){
        return flowPlaying;
    }

    /**
     * Starts the track player on the given list at index currentTrack; a null list does nothing,
     * and the SDK's player and network exceptions are only printed.
     */
    public static void playTracks(final ArrayList<Track> tracks, int currentTrack){
        init();
        flowPlaying = false;
        if(tracks != null){
            try {
                // Must run before the list is stored, because releaseAllPlayers sets
                // currentTrackList to null.
                releaseAllPlayers();
                setCurrentTrackList(tracks);
                currentTrackPlayerTrackPosition = currentTrack;
                trackPlayer = new TrackPlayer(DisplayMetrics.getApplication(), deezerConnect, new WifiAndMobileNetworkStateChecker());
                // Set before the first track plays so pausePlayer pauses rather than resumes if
                // pressed at once.
                isPLaying = true;
                trackPlayer.addPlayerListener(new RadioPlayerListener() {
                    @Override
                    public void onPlayTrack(PlayableEntity playableEntity) {
                        isPLaying = true;
                        // playTrack stores currentTrack before asking the player to play, so the
                        // listener receives the track that is starting.
                        playserEventListener.onTrackUpdate(getCurrentTrack());
                        // Marks that the current track did not come from the radio.
                        currentRadioTrackId = 0;
                    }

                    @Override
                    public void onTrackEnded(PlayableEntity playableEntity) {
                        // Plays the next list item on its own; past the last item playTrack skips
                        // it, so playback stops without wrapping.
                        currentTrackPlayerTrackPosition += 1;
                        playTrack(tracks, currentTrackPlayerTrackPosition);
                        // Free accounts get the account dialog once
                        if(DeezerHelper.isAuth() && !addShowed){
                            // getAccount is asynchronous, so the dialog opens later and only if
                            // setCurrentPlayerListener has supplied an activity.
                            DeezerHelper.getAccount(new DeezerHelper.ResultUser() {
                                @Override
                                public void onResult(User user) {
                                    if(currentActivity != null){
                                        if (user.getStatus() == 0) {
                                            addShowed = true;
                                            new DeezerFirstStartDialog().deezerErrorAccount(currentActivity, false);
                                        }
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onAllTracksEnded() {

                    }

                    @Override
                    public void onRequestException(Exception e, Object o) {

                    }

                    @Override
                    public void onTooManySkipsException() {
                        playserEventListener.skipError();
                    }
                });

                // Starts playback at the requested index; for example tracks of size 3 and
                // currentTrack 1 play the second item, and track end then moves to index 2.
                playTrack(tracks, currentTrackPlayerTrackPosition);
            } catch (TooManyPlayersExceptions tooManyPlayersExceptions) {
                tooManyPlayersExceptions.printStackTrace();
            } catch (DeezerError deezerError) {
                deezerError.printStackTrace();
            }
        }
    }

    /**
     * Registers where player events and the account dialog go; the latest call replaces the
     * previous listener and activity.
     */
    public static void setCurrentPlayerListener(Activity activity, RadioPlayerListenerTracks listener){
        playserEventListener = listener;
        currentActivity = activity;
    }

    /**
     * Guards the index: a null list, a negative index or one at or beyond the size plays nothing
     * and leaves currentTrack unchanged.
     */
    private static void playTrack(ArrayList<Track> tracks, int position){
        if(tracks != null && position >= 0 && tracks.size() > position){
            setCurrentTrack(tracks.get(position));
            trackPlayer.playTrack(tracks.get(position).getId());
        }
    }

    /**
     * Starts the radio player on radio, keeping radioList and currentPosition for skipNextRadio; a
     * null radio does nothing.
     */
    public static void playRadio(final Radio radio, final ArrayList<Radio> radioList, final int currentPosition){
        init();
        flowPlaying = false;
        if(radio != null){
            try {
                // Clears currentRadioList, so the list is stored again just after; skipNextRadio
                // relies on this because it passes the list reference it read before the release.
                releaseAllPlayers();
                setCurrentRadioList(radioList);
                setCurrentRadioPlayerRadioPosition(currentPosition);
                radioPlayer = new RadioPlayer(DisplayMetrics.getApplication(), deezerConnect, new WifiAndMobileNetworkStateChecker());
                isPLaying = true;
                radioPlayer.addPlayerListener(new RadioPlayerListener() {
                    @Override
                    public void onPlayTrack(PlayableEntity playableEntity) {
                        // The radio player gives only an id, which is stored as
                        // currentRadioTrackId for later lookups.
                        playserEventListener.onTrackUpdate(playableEntity.getId());
                        currentRadioTrackId = playableEntity.getId();
                    }

                    @Override
                    public void onTrackEnded(PlayableEntity playableEntity) {

                    }

                    @Override
                    public void onAllTracksEnded() {

                    }

                    @Override
                    public void onRequestException(Exception e, Object o) {

                    }

                    @Override
                    public void onTooManySkipsException() {
                        playserEventListener.skipError();
                    }
                });
                radioPlayer.playRadio(radio.getId());

                // Loads the station's track list in the background after playback starts.
                setRadioTracks(radio);

            } catch (TooManyPlayersExceptions tooManyPlayersExceptions) {
                tooManyPlayersExceptions.printStackTrace();
            } catch (DeezerError deezerError) {
                deezerError.printStackTrace();
            }
        }
    }

    /**
     * Radio skips inside the SDK; the track player moves the local index forward with the same
     * end-of-list limit as playTrack.
     */
    public static void skipNextTrack(){
        if(radioPlayer != null)
            radioPlayer.skipToNextTrack();
        else if(trackPlayer != null){
            currentTrackPlayerTrackPosition += 1;
            playTrack(getCurrentTrackList(), currentTrackPlayerTrackPosition);
        }
    }

    public static void skipBackTrack(){
        if(radioPlayer != null)
            radioPlayer.skipToPreviousTrack();
        else if(trackPlayer != null) {
            // Stepping back from index 0 wraps to the last item, for example size 4 goes from 0 to
            // 3; an empty list gives -1, which playTrack ignores.
            if(currentTrackPlayerTrackPosition > 0) {
                currentTrackPlayerTrackPosition -= 1;
                playTrack(getCurrentTrackList(), currentTrackPlayerTrackPosition);
            }
            else {
                currentTrackPlayerTrackPosition = getCurrentTrackList().size() - 1;
                playTrack(getCurrentTrackList(), currentTrackPlayerTrackPosition);
            }
        }
    }

    /**
     * Moves to the next station, wrapping from the last to index 0; with 3 radios, position 2
     * becomes 0. It restarts playback through playRadio, which rebuilds the radio player.
     */
    public static void skipNextRadio(){
        if(getCurrentRadioList() != null && getCurrentRadioList().size() > getCurrentRadioPlayerRadioPosition()) {
            if (getCurrentRadioPlayerRadioPosition() + 1 == getCurrentRadioList().size())
                setCurrentRadioPlayerRadioPosition(0);
            else
                setCurrentRadioPlayerRadioPosition(getCurrentRadioPlayerRadioPosition() + 1);
            playRadio(getCurrentRadioList().get(getCurrentRadioPlayerRadioPosition()), getCurrentRadioList(),
                    getCurrentRadioPlayerRadioPosition());
        }
    }

    /**
     * Toggles play and pause on whichever player exists, radio first; with no player it does
     * nothing and isPLaying stays as it is.
     */
    public static void pausePlayer(){
        if (radioPlayer != null) {
            if(isPLaying) {
                radioPlayer.pause();
                isPLaying = false;
            }
            else{
                radioPlayer.play();
                isPLaying = true;
            }
        }
        else if(trackPlayer != null) {
            if(isPLaying) {
                trackPlayer.pause();
                isPLaying = false;
            }
            else{
                trackPlayer.play();
                isPLaying = true;
            }
        }
    }

    /**
     * Stops and releases each live player and drops its list, so the next play call starts from a
     * clean state; also used on its own to stop playback.
     */
    public static void releaseAllPlayers(){
        isPLaying = false;
        if(radioPlayer != null) {
            radioPlayer.stop();
            radioPlayer.release();
            radioPlayer = null;
            setCurrentRadioList(null);
        }
        if(trackPlayer != null){
            trackPlayer.stop();
            trackPlayer.release();
            trackPlayer = null;
            setCurrentTrackList(null);
        }
    }

    /**
     * Fetches genres and passes the parsed list on; unparsed replies are ignored and failures are
     * only printed, so resultGenre is not called on error.
     */
    public static void getGenres(final ResultGenre resultGenre){
        init();
        DeezerRequest req = DeezerRequestFactory.requestGenres();
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                ArrayList<Genre> genres = (ArrayList<Genre>) o;
                resultGenre.onResult(genres);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    private static void setRadioTracks(Radio radio) {
        init();
        // Remembers which player asked, so a reply arriving after another playRadio or a release
        // has replaced radioPlayer does not overwrite the newer track list.
        final RadioPlayer requestingPlayer = radioPlayer;
        DeezerRequest req = DeezerRequestFactory.requestRadioTracks(radio.getId());
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                ArrayList<Track> tracks = (ArrayList<Track>) o;
                if (requestingPlayer != null && requestingPlayer == radioPlayer)
                    setCurrentTrackList(tracks);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Lists the radios of one genre; like getGenres, the callback fires only on a parsed result.
     */
    public static void getRadiosFromGenre(final Genre genre, final ResultRadios resultRadios){
        init();
        DeezerRequest req = DeezerRequestFactory.requestGenreRadios(genre.getId());
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                ArrayList<Radio> radios = (ArrayList<Radio>) o;
                resultRadios.onResult(radios);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Requests the signed-in user's flow track list and passes it on unchanged.
     */
    public static void getFlow(final ResultTracks resultTracks){
        init();
        DeezerRequest req = DeezerRequestFactory.requestCurrentUserFlow();
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                ArrayList<Track> tracks = (ArrayList<Track>) o;
                resultTracks.onResult(tracks);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Requests the top radios, same callback rules as getGenres.
     */
    public static void getRadiosTop(final ResultRadios resultRadios){
        init();
        DeezerRequest req = DeezerRequestFactory.requestRadiosTop();
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                ArrayList<Radio> radios = (ArrayList<Radio>) o;
                resultRadios.onResult(radios);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Also stores the fetched track as currentTrack before handing it on, so later player
     * callbacks see it.
     */
    public static void getTrackInfo(long trackId, final ResultTrack resultTrack){
        init();
        DeezerRequest req = DeezerRequestFactory.requestTrack(trackId);
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                setCurrentTrack((Track) o);
                resultTrack.onResult((Track) o);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Reverses the user's favourite tracks in place before passing them on.
     */
    public static void getUserTracks(final ResultTracks resultTracks){
        init();
        DeezerRequest req = DeezerRequestFactory.requestCurrentUserTracks();
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                ArrayList<Track> tracks = (ArrayList<Track>) o;
                Collections.reverse(tracks);
                resultTracks.onResult(tracks);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Loads the user's playlists, drops one favourites entry, then fetches each playlist's tracks
     * before reporting.
     */
    public static void getUserPlaylists(final ResultPlaylists resultPlaylists){
        init();
        DeezerRequest req = DeezerRequestFactory.requestCurrentUserPlaylists();
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                ArrayList<Playlist> playlists = (ArrayList<Playlist>) o;

                // Drop the built-in favourites playlist
                for (int i = 0; i < playlists.size(); i++)
                {
                    // Removes only the first playlist whose title equals either name; the break
                    // also keeps the index from skipping the item that moves into slot i.
                    if (playlists.get(i).getTitle().equals("Loved Tracks") || playlists.get(i).getTitle().equals("Любимые треки"))
                    {
                        playlists.remove(i);
                        break;
                    }
                }

                // Starts the sequential track loading at index 0 with an empty result list.
                setPlaylistModel(0, playlists, new ArrayList<PlayListWithTracksModel>(), resultPlaylists);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Walks the playlists one request at a time, so result keeps playlist order: with 3 playlists
     * it fetches 0, 1 and 2 in turn and at position 3 reports. If a track request fails, the chain
     * stops and resultPlaylists is not called.
     */
    private static void setPlaylistModel(final int position, final ArrayList<Playlist> playlists, final ArrayList<PlayListWithTracksModel> result,
                                         final ResultPlaylists resultPlaylists){
        if(position >= 0 && position < playlists.size()){
            DeezerHelper.getPlaylistTracks(playlists.get(position), new DeezerHelper.ResultTracks() {
                @Override
                public void onResult(ArrayList<Track> tracks) {
                    PlayListWithTracksModel model = new PlayListWithTracksModel();
                    model.setPlaylist(playlists.get(position));
                    model.setTracks(tracks);
                    result.add(model);
                    setPlaylistModel(position + 1, playlists, result, resultPlaylists);
                }
            });
        }
        else {
            // Stores the finished list for getCurrentPlaylists before notifying the caller.
            setCurrentPlaylists(result);
            resultPlaylists.onResult(result);
        }
    }

    /**
     * Fetches one playlist's tracks and reverses them in place before passing them on.
     */
    public static void getPlaylistTracks(Playlist playlist, final ResultTracks resultTracks){
        init();
        DeezerRequest req = DeezerRequestFactory.requestPlaylistTracks(playlist.getId());
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                ArrayList<Track> tracks = (ArrayList<Track>) o;
                Collections.reverse(tracks);
                resultTracks.onResult(tracks);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Searches tracks by query text; the result list is reversed like the other track lists.
     */
    public static void getSearchTracks(String q, final ResultTracks resultTracks){
        init();
        DeezerRequest req = DeezerRequestFactory.requestSearchTracks(q);
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                ArrayList<Track> tracks = (ArrayList<Track>) o;
                Collections.reverse(tracks);
                resultTracks.onResult(tracks);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Searches by title plus subtitle and plays only the first hit as a one-item list through
     * playTracks, which replaces any current playback.
     */
    public static void playSearchedTrack(final String title, final String _subtitle, final boolean first){
        init();
        String subtitle = _subtitle;
        // A non-empty subtitle gets a leading space, so title "A" and subtitle "B" search "A B".
        if(subtitle != null && !subtitle.isEmpty() && subtitle.length() > 0)
            subtitle =" " + subtitle;
        DeezerRequest req = DeezerRequestFactory.requestSearchTracks(title + subtitle);
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                // With first true and no hits, the retry runs once with the original subtitle as
                // the query and first false; a second empty result shows a short toast instead.
                if(((ArrayList) o).size() > 0){
                    ArrayList<Track> tracks = new ArrayList<>();
                    tracks.add(((ArrayList<Track>) o).get(0));
                    playTracks(tracks, 0);
                }
                else if(first){
                    // Nothing found: retry with the subtitle alone
                    playSearchedTrack(_subtitle, "", false);
                }
                else
                    Toast.makeText(DisplayMetrics.getContext(), "Песня не найдена", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Fetches the signed-in user; the callback fires only when the reply is parsed as a User.
     */
    public static void getAccount(final DeezerHelper.ResultUser resultUser){
        init();
        DeezerRequest req = DeezerRequestFactory.requestCurrentUser();
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                if(o != null && o instanceof User) {
                    resultUser.onResult((User) o);
                }
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Ends the session and clears what SessionStore saved, so init() will not restore it later.
     */
    public static void userDisconnect(){
        init();
        deezerConnect.logout(DisplayMetrics.getContext());
        SessionStore sessionStore = new SessionStore();
        sessionStore.clear(DisplayMetrics.getContext());
    }

    /**
     * Creates a playlist by name; both parsed and unparsed replies count as success, and the
     * listener gets null instead of the new playlist.
     */
    public static void createPLaylist(String name, final CreatePlaylistListener createPlaylistListener){
        init();
        DeezerRequest req = DeezerRequestFactory.requestCurrentUserCreatePlaylist(name);
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                createPlaylistListener.onSuccess(null);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {
                createPlaylistListener.onSuccess(null);
            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Convenience overload that takes the ids from the playlist and track objects.
     */
    public static void addTrackToPlayList(Playlist playlist, final Track track, final ResultTrack resultTrack){
        addTrackToPlayList(playlist.getId(), track.getId(), track, resultTrack);
    }

    /**
     * Sends a one-id list to the add-tracks request and hands back the same Track on either kind
     * of reply.
     */
    public static void addTrackToPlayList(long playlistID, long trackID, final Track track, final ResultTrack resultTrack){
        init();
        ArrayList<Long> tracks = new ArrayList<>(1);
        tracks.add(trackID);
        DeezerRequest req = DeezerRequestFactory.requestPlaylistAddTracks(playlistID, tracks);
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                resultTrack.onResult(track);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {
                resultTrack.onResult(track);
            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Looks up the Playlist object first, so the listener can receive it after the tracks are
     * added.
     */
    public static void addTracksToPlayList(long playlistID, ArrayList<Long> tracksIDS, final CreatePlaylistListener resultTrack){
        init();
        getPlaylistForId(playlistID, new CreatePlaylistListener() {
            @Override
            public void onSuccess(final Playlist playlist) {
                DeezerRequest req = DeezerRequestFactory.requestPlaylistAddTracks(playlist.getId(), tracksIDS);
                deezerConnect.requestAsync(req, new JsonRequestListener() {
                    @Override
                    public void onResult(Object o, Object o1) {
                        resultTrack.onSuccess(playlist);
                    }

                    @Override
                    public void onUnparsedResult(String s, Object o) {
                        resultTrack.onSuccess(playlist);
                    }

                    @Override
                    public void onException(Exception e, Object o) {
                        e.printStackTrace();
                    }
                });
            }
        });
    }

    /**
     * Scans the user's playlists for the id and reports the first match; with no match or on
     * failure the listener is not called. It does not call init(), and relies on its caller to
     * have done so.
     */
    private static void getPlaylistForId(final long playlistID, final CreatePlaylistListener resultPlaylist) {
        DeezerRequest _req = DeezerRequestFactory.requestCurrentUserPlaylists();
        deezerConnect.requestAsync(_req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                ArrayList<Playlist> playlists = (ArrayList<Playlist>) o;
                for (int i = 0; i < playlists.size(); i++)
                    if (playlists.get(i).getId() == playlistID) {
                        resultPlaylist.onSuccess(playlists.get(i));
                        break;
                    }
            }

            @Override
            public void onUnparsedResult(String s, Object o) {

            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Removes one track by id and hands back the same Track on either kind of reply.
     */
    public static void removeTrackFromPlayList(Playlist playlist, final Track track, final ResultTrack resultTrack){
        init();
        ArrayList<Long> tracks = new ArrayList<>(1);
        tracks.add(track.getId());
        DeezerRequest req = DeezerRequestFactory.requestPlaylistRemoveTracks(playlist.getId(), tracks);
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                resultTrack.onResult(track);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {
                resultTrack.onResult(track);
            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Deletes the user's playlist by id; success reports null on either kind of reply.
     */
    public static void removePlayList(Playlist _playlist, final CreatePlaylistListener result){
        init();
        DeezerRequest req = DeezerRequestFactory.requestCurrentUserRemovePlaylist(_playlist.getId());
        deezerConnect.requestAsync(req, new JsonRequestListener() {
            @Override
            public void onResult(Object o, Object o1) {
                result.onSuccess(null);
            }

            @Override
            public void onUnparsedResult(String s, Object o) {
                result.onSuccess(null);
            }

            @Override
            public void onException(Exception e, Object o) {
                e.printStackTrace();
            }
        });
    }

    public interface ResultTrack {
        void onResult(Track track);
    }

    public interface ResultTracks {
        void onResult(ArrayList<Track> tracks);
    }

    public interface ResultRadios {
        void onResult(ArrayList<Radio> radios);
    }

    public interface ResultPlaylists {
        void onResult(ArrayList<PlayListWithTracksModel> playlists);
    }

    public interface ResultGenre {
        void onResult(ArrayList<Genre> genres);
    }

    public interface ResultUser {
        void onResult(User user);
    }

    public interface CreatePlaylistListener {
        void onSuccess(Playlist playlist);
    }
}
