/*
 * The calls of the music service stand-in (MusicStandIn), answered in the shapes the music SDK's parsers read, computed
 * for each call from the data files in stubs/server/music/data/: songs, albums, artists, playlists, shows, channels,
 * radio stations, caller tunes, the home (launch) data, search sections, products and users. "type:id" strings in the
 * data (e.g. "album:AL1") stand for that entity and "{base}" for this server's address. Sessions are kept per device
 * (the device part of session_device_id); library, playlists, caller tunes and radio stations change in memory only.
 * Media URLs and the carrier phone number go out encoded as the SDK decodes them (DES, the SDK's own keys).
 */
package music;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Loads every entity from the data files once, into maps keyed by id, and builds each answer from
 * them, so the catalogue changes only through this server's own calls (new users, playlists,
 * library entries, stations, caller tunes). Every entity shares one cover image, and all media and
 * caller-tune links point back at this server, where the real music service answers from its live
 * catalogue and its own media hosts.
 */
final class MusicApi {

    /** SaavnUtils.decryptDes reads more_info.encrypted_media_url with this key. */
    static final String MEDIA_KEY = "DES_KEY8";
    /** AccountInfo.decryptPhone reads jio_user_data.phone_number with this key. */
    static final String PHONE_KEY = "KEY_HERE";
    /** SaavnUtils.getDeviceId encrypts the device id (sent in session_device_id) with this key. */
    static final String DEVICE_KEY = "AES_KEY_16_BYTES";
    static final Pattern REF = Pattern.compile("(song|episode|album|playlist|mix|artist|channel|show|station|tune|tuneartist|menu):(\\w+)");
    static final List<String> SEARCH_TYPES = List.of("song", "album", "artist", "playlist", "show", "episode", "channel");

    /** One API call: its parameters, the address it came to, the device and the user signed in there. */
    static final class Call {
        final String name;
        final Map<String, String> p;
        final String base;
        String device;
        String user;

        Call(Map<String, String> params, String base) {
            this.p = params;
            this.name = params.getOrDefault("__call", "");
            this.base = base;
        }

        String get(String key) {
            return p.getOrDefault(key, "");
        }

        int num(String key, int otherwise) {
            try {
                return Integer.parseInt(get(key).trim());
            } catch (NumberFormatException e) {
                return otherwise;
            }
        }
    }

    /** A radio station made by a create call: its songs in play order, played round and round. */
    static final class Station {
        final List<String> songs;
        final Set<String> liked = new HashSet<>();
        final Set<String> disliked = new HashSet<>();
        int next;

        Station(List<String> songs) {
            this.songs = songs;
        }
    }

    final MusicStandIn server;
    final Map<String, JsonObject> songs, albums, artists, playlists, shows, channels, stations, tunes, menus, users;
    final Map<String, JsonObject> episodes = new LinkedHashMap<>();
    final JsonObject home, search, tuneData, products, newUser;
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> paid = new HashMap<>();
    final Map<String, String> currentTune = new HashMap<>();
    final Map<String, Station> radio = new HashMap<>();
    final Map<String, String> otps = new HashMap<>();
    final Random random = new Random();
    int counter;

    MusicApi(MusicStandIn server) throws IOException {
        this.server = server;
        songs = byId(read("songs.json").getAsJsonArray(), "id");
        albums = byId(read("albums.json").getAsJsonArray(), "id");
        artists = byId(read("artists.json").getAsJsonArray(), "id");
        playlists = byId(read("playlists.json").getAsJsonArray(), "id");
        shows = byId(read("shows.json").getAsJsonArray(), "id");
        channels = byId(read("channels.json").getAsJsonArray(), "id");
        stations = byId(read("stations.json").getAsJsonArray(), "id");
        home = read("home.json").getAsJsonObject();
        search = read("search.json").getAsJsonObject();
        tuneData = read("callertunes.json").getAsJsonObject();
        products = read("products.json").getAsJsonObject();
        tunes = byId(tuneData.getAsJsonArray("tunes"), "id");
        menus = byId(tuneData.getAsJsonArray("menus"), "id");
        JsonObject userData = read("users.json").getAsJsonObject();
        newUser = userData.getAsJsonObject("new_user");
        users = byId(userData.getAsJsonArray("users"), "username");
        for (JsonObject show : shows.values()) {
            for (JsonElement season : show.getAsJsonArray("seasons")) {
                for (JsonElement e : season.getAsJsonObject().getAsJsonArray("episodes")) {
                    JsonObject episode = e.getAsJsonObject();
                    episode.addProperty("show", s(show, "id"));
                    episode.add("season", season);
                    episodes.put(s(episode, "id"), episode);
                }
            }
        }
    }

    static JsonElement read(String file) throws IOException {
        return JsonParser.parseString(Files.readString(MusicStandIn.DATA.resolve(file)));
    }

    static Map<String, JsonObject> byId(JsonArray array, String key) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : array) {
            map.put(s(e.getAsJsonObject(), key), e.getAsJsonObject());
        }
        return map;
    }

    synchronized String answer(Map<String, String> params, String base, String path) {
        Call c = new Call(params, base);
        c.device = deviceOf(c.get("session_device_id"));
        c.user = c.device == null ? null : sessions.get(c.device);
        JsonElement out;
        try {
            out = dispatch(c);
        } catch (RuntimeException e) {
            e.printStackTrace();
            out = error("SERVER_ERROR", String.valueOf(e));
        }
        server.record(path, c, params);
        return out.toString();
    }

    private JsonElement dispatch(Call c) {
        JsonObject user = c.user == null ? null : users.get(c.user);
        switch (c.name) {
            case "app.getLaunchData":
                return launch(c, user);
            case "home.module":
                return homeModule(c);
            case "content.getAlbumDetails":
                return albums.containsKey(c.get("albumid")) ? album(c.get("albumid"), c, true) : notFound("album");
            case "playlist.getDetails":
            case "mix.getDetails":
                return playlists.containsKey(c.get("listid"))
                        ? playlist(c.get("listid"), c, Math.max(1, c.num("p", 1)), c.num("n", 0)) : notFound("playlist");
            case "playlist.getDetailsForFeaturedRandom":
                return randomPlaylist(c);
            case "song.getDetails":
                return songDetails(c.get("pids"), c);
            case "show.getEpisodeDetails":
                return episodeDetails(c);
            case "reco.getreco":
                return array(related(c.get("pid"), 5), c);
            case "content.decodeTokenAndFetchResults":
                return byToken(c);
            case "matching.match":
                return match(c);
            case "artist.getArtistPageDetails":
            case "artist.getDetails":
                return artists.containsKey(c.get("artistId"))
                        ? artistPage(c.get("artistId"), c, c.num("n_song", 10), c.num("n_album", 10)) : notFound("artist");
            case "artist.getArtistMoreSong":
                return artistMore(c, true);
            case "artist.getArtistMoreAlbum":
                return artistMore(c, false);
            case "channel.getDetails":
                return channelDetails(c);
            case "show.getHomePage":
                return shows.containsKey(c.get("show_id")) ? showPage(c.get("show_id"), c) : notFound("show");
            case "show.getAllEpisodes":
                return allEpisodes(c);
            case "autocomplete.get":
            case "search.getDetails":
                return autocomplete(c);
            case "search.getMoreResults":
                return moreResults(c);
            case "webradio.createStation":
            case "webradio.createArtistStation":
            case "webradio.createFeaturedStation":
            case "webradio.createTagStation":
                return createStation(c);
            case "webradio.getSong":
            case "webradio.likeSong":
            case "webradio.dislikeSong":
                return stationSongs(c);
            case "user.jiologin":
            case "user.jioupdate":
            case "user.login":
            case "user.createV2":
            case "jio.sendOtp":
            case "user.jioOtpLogin":
            case "user.pnLogin":
            case "user.appAccountsLogin":
            case "user.nonJioSDKLogin":
                return signIn(c);
            case "user.logout":
                sessions.remove(c.device);
                return o("status", "success");
            case "products.list":
                return o("status", "success", "data", expand(without(products, "upgrade_text", "paid_days"), c));
            case "products.getUpgradeText":
                return upgradeText(c);
            case "jiotunepage.getHomepageData":
                return tuneHomepage(c, user);
            case "jiotunepage.get":
            case "jiotunepage.getMoreSongs":
            case "jiotunepage.getMoreTrendingSongs":
            case "jiotunepage.getArtistCallerTuneHome":
            case "jiotunepage.getArtistCallerTune":
            case "jiotunepage.getArtistCallerTuneFacet":
            case "jiotune.jioTuneRequestStatus":
                return tunePages(c);
            default:
                break;
        }
        if (user == null) {
            return error("NOT_LOGGED_IN", "Please log in first.");
        }
        switch (c.name) {
            case "library.getAll":
            case "library.getDetails":
            case "library.add":
            case "library.delete":
            case "social.follow":
            case "social.unfollow":
            case "content.getListeningHistory":
                return library(c, user);
            case "playlist.list":
            case "playlist.create":
            case "playlist.grab":
            case "playlist.save":
            case "playlist.add":
            case "playlist.delete":
                return userPlaylists(c, user);
            case "jiotune.jioTuneLimit":
            case "jiotune.setJioTune":
            case "jiotune.renewJioTune":
            case "jiotune.removeJioTune":
                return callerTune(c, user);
            case "subscription.getMyJioPaymentStatus":
            case "subscription.getAuthorizedDevices":
            case "subscription.addDevice":
            case "subscription.removeDevice":
            case "receipt.list":
                return subscription(c, user);
            default:
                return error("UNKNOWN_CALL", "The stand-in does not know " + c.name);
        }
    }

    // ---- launch data and home modules

    private JsonObject launch(Call c, JsonObject user) {
        JsonObject out = expand(home, c).getAsJsonObject();
        for (Map.Entry<String, JsonElement> module : out.getAsJsonObject("modules").entrySet()) {
            if (module.getValue().getAsJsonObject().has("source_api")) {
                out.remove(module.getKey());
            }
        }
        if (server.ads != null) {
            out.add("ads", JsonParser.parseString(server.ads));
        }
        out.add("user_state", user == null ? o("user_logged_in", 0) : userState(user));
        out.addProperty("device_status", user != null && device(user, c.device) != null ? "authorized" : "deauthorized");
        return out;
    }

    /** The items of a home module, paged: an array for a pinned (source_api) module, else a view-more page. */
    private JsonElement homeModule(Call c) {
        JsonObject module = home.getAsJsonObject("modules").getAsJsonObject(c.get("module"));
        if (module == null) {
            return notFound("module");
        }
        List<String> refs = strings(home, c.get("module"));
        int n = c.num("n", refs.size());
        List<String> page = page(refs, c.num("p", 1), n);
        JsonArray items = new JsonArray();
        page.forEach(ref -> items.add(ref(ref, c)));
        if (module.has("source_api")) {
            return items;
        }
        return o("data", items, "last_page", c.num("p", 1) * n >= refs.size());
    }

    // ---- entities as the SDK's parsers read them

    JsonElement ref(String ref, Call c) {
        Matcher m = REF.matcher(ref);
        if (!m.matches()) {
            return new JsonPrimitive(ref.replace("{base}", c.base));
        }
        String id = m.group(2);
        switch (m.group(1)) {
            case "song":
            case "episode":
                return song(id, c);
            case "album":
                return album(id, c, false);
            case "playlist":
            case "mix":
                return playlist(id, c, 0, 0);
            case "artist":
                return artist(id, c);
            case "channel":
                return channel(id, c, false);
            case "show":
                return show(id, c);
            case "station":
                return station(id, c);
            case "tune":
                return tune(id, c);
            case "tuneartist":
                return o("id", id, "title", s(artists.get(id), "name"), "subtitle", "Caller tunes", "type", "jiotune",
                        "subtype", "artist", "image", image(c), "vcode", "", "vlink", "");
            default:
                JsonObject menu = menus.get(id).deepCopy();
                menu.addProperty("type", "menu");
                menu.addProperty("image", image(c));
                menu.add("source_params", o("page_param", "p", "size_param", "n", "default_size", 10));
                return menu;
        }
    }

    /** Strings of the data with "type:id" expanded to the entity and "{base}" to this server. */
    JsonElement expand(JsonElement data, Call c) {
        if (data.isJsonPrimitive() && data.getAsJsonPrimitive().isString()) {
            return ref(data.getAsString(), c);
        }
        if (data.isJsonArray()) {
            JsonArray out = new JsonArray();
            data.getAsJsonArray().forEach(e -> out.add(expand(e, c)));
            return out;
        }
        if (data.isJsonObject()) {
            JsonObject out = new JsonObject();
            data.getAsJsonObject().entrySet().forEach(e -> out.add(e.getKey(), expand(e.getValue(), c)));
            return out;
        }
        return data;
    }

    JsonObject song(String id, Call c) {
        if (episodes.containsKey(id)) {
            return episode(id, c);
        }
        JsonObject s = songs.get(id);
        JsonObject album = albums.get(s(s, "album"));
        String names = names(strings(s, "artists"));
        JsonObject tune = tunes.values().stream().filter(t -> id.equals(s(t, "song"))).findFirst().orElse(null);
        JsonObject more = o("music", names, "album_id", s(s, "album"), "album", s(album, "title"), "label", s(s, "label"),
                "origin", "album", "is_dolby_content", false, "320kbps", "false",
                "encrypted_media_url", encrypt(MEDIA_KEY, c.base + "/audio/" + id + "/" + s(s, "audio") + "_96.mp4"),
                "album_url", perma(c, "album", s(album, "title"), s(s, "album")), "duration", s(s, "duration"),
                "rights", o("code", "0", "cacheable", "true", "delete_cached_object", "false", "reason", ""),
                "has_lyrics", "false", "artistMap", artistMap(strings(s, "artists"), c), "release_date", s(s, "release_date"),
                "vcode", tune == null ? "" : s(tune, "vcode"), "vlink", tune == null ? "" : tuneUrl(tune, c));
        return o("id", id, "title", s(s, "title"), "subtitle", names + " - " + s(album, "title"), "header_desc", "",
                "type", "song", "perma_url", perma(c, "song", s(s, "title"), id), "image", image(c),
                "language", s(s, "language"), "year", s(s, "year"), "play_count", s(s, "play_count"),
                "explicit_content", "0", "list_count", "0", "list_type", "", "list", "", "more_info", more);
    }

    JsonObject episode(String id, Call c) {
        JsonObject e = episodes.get(id);
        JsonObject show = shows.get(s(e, "show"));
        JsonObject season = e.getAsJsonObject("season");
        JsonObject more = o("show_id", s(show, "id"), "show_title", s(show, "title"), "season_id", s(season, "id"),
                "season_title", s(season, "title"), "season_number", s(season, "season_number"),
                "episode_number", s(e, "episode_number"), "duration", s(e, "duration"), "description", s(e, "description"),
                "release_date", s(e, "release_date"), "square_image_url", image(c),
                "encrypted_media_url", encrypt(MEDIA_KEY, c.base + "/audio/" + s(e, "audio") + "_96.mp4"),
                "artistMap", artistMap(strings(show, "artists"), c), "label", s(show, "partner_name"));
        return o("id", id, "title", s(e, "title"), "subtitle", s(show, "title"), "header_desc", "", "type", "episode",
                "perma_url", perma(c, "episode", s(e, "title"), id), "image", image(c), "language", s(show, "language"),
                "year", s(show, "year"), "play_count", "0", "explicit_content", "0", "list_count", "0", "list_type", "",
                "list", "", "more_info", more);
    }

    JsonObject album(String id, Call c, boolean withList) {
        JsonObject a = albums.get(id);
        List<String> ids = strings(a, "songs");
        String names = names(strings(a, "artists"));
        return listPage(o("id", id, "title", s(a, "title"), "subtitle", names, "header_desc", "", "type", "album",
                "perma_url", perma(c, "album", s(a, "title"), id), "image", image(c), "language", s(a, "language"),
                "year", s(a, "year"), "play_count", s(a, "play_count"), "explicit_content", "0",
                "list_count", String.valueOf(ids.size()), "list_type", "song", "list", withList ? array(ids, c) : "",
                "more_info", o("music", names, "song_count", String.valueOf(ids.size()), "release_date", s(a, "release_date"),
                        "artistMap", artistMap(strings(a, "artists"), c), "label", s(a, "label"),
                        "copyright_text", "(c) " + s(a, "year") + " " + s(a, "label"))), withList);
    }

    /** An album's or playlist's page shows its song list as its one module. */
    static JsonObject listPage(JsonObject out, boolean page) {
        if (page) {
            out.add("modules", o("list", section("", "list", "CELLS_STANDARD", 1)));
        }
        return out;
    }

    /** A playlist or mix with page p (from 1) of n songs (n 0: all), or without songs when p is 0. */
    JsonObject playlist(String id, Call c, int p, int n) {
        JsonObject pl = playlists.get(id);
        List<String> ids = strings(pl, "songs");
        JsonObject owner = users.get(s(pl, "owner"));
        return listPage(o("id", id, "title", s(pl, "title"), "subtitle", ids.size() + " Songs", "header_desc", s(pl, "description"),
                "type", s(pl, "type"), "perma_url", perma(c, s(pl, "type"), s(pl, "title"), id), "image", image(c),
                "language", s(pl, "language"), "year", s(pl, "year"), "play_count", "0", "explicit_content", "0",
                "list_count", String.valueOf(ids.size()), "list_type", "song",
                "list", p > 0 ? array(page(ids, p, n == 0 ? ids.size() : n), c) : "",
                "more_info", o("uid", owner == null ? s(pl, "owner") : s(owner, "uid"), "username", s(pl, "owner"),
                        "firstname", owner == null ? "Music" : s(owner, "firstname"),
                        "lastname", owner == null ? "Editors" : s(owner, "lastname"),
                        "contents", String.join(",", ids), "share", "1", "favourite", "0",
                        "follower_count", s(pl, "follower_count"), "fan_count", s(pl, "fan_count"),
                        "song_count", String.valueOf(ids.size()), "last_updated", s(pl, "last_updated"),
                        "description", s(pl, "description"), "is_followed", String.valueOf(follows(c, "playlist", id)))), p > 0);
    }

    JsonObject artist(String id, Call c) {
        JsonObject a = artists.get(id);
        return o("id", id, "title", s(a, "name"), "name", s(a, "name"), "subtitle", s(a, "role"), "type", "artist",
                "image", image(c), "image_url", image(c), "perma_url", perma(c, "artist", s(a, "name"), id),
                "role", s(a, "role"), "dominantType", s(a, "role"), "more_info", o());
    }

    JsonObject artistPage(String id, Call c, int nSong, int nAlbum) {
        JsonObject a = artists.get(id);
        List<String> top = songsOf(id, "");
        List<String> albumIds = albumsOf(id, "");
        JsonArray similar = new JsonArray();
        for (String other : artists.keySet()) {
            if (!other.equals(id)) {
                JsonObject s = artist(other, c);
                s.addProperty("dominantType", s(artists.get(other), "role"));
                similar.add(s);
            }
        }
        JsonArray albumArray = new JsonArray();
        page(albumIds, 1, nAlbum).forEach(al -> albumArray.add(album(al, c, false)));
        return o("artistId", id, "name", s(a, "name"), "subtitle", s(a, "role"), "image", image(c), "type", "artist",
                "follower_count", a.get("follower_count"), "fan_count", a.get("fan_count"), "isVerified", a.get("verified"),
                "dominantType", s(a, "role"), "isRadioPresent", true, "bio", s(a, "bio"),
                "is_followed", follows(c, "artist", id), "perma_url", perma(c, "artist", s(a, "name"), id),
                "topSongs", o("songs", array(page(top, 1, nSong), c), "total", String.valueOf(top.size())),
                "topAlbums", o("albums", albumArray, "total", String.valueOf(albumIds.size())),
                "similarArtists", similar,
                "modules", o("topSongs", more(section("Top Songs", "client", "CELLS_STANDARD", 1), "song"),
                        "topAlbums", more(section("Albums", "client", "SS_CONDENSED", 2), "album"),
                        "similarArtists", section("Similar Artists", "similarArtists", "SS_CONDENSED", 3)));
    }

    /** More songs or albums of an artist: page from 0, sorted by category (latest, alphabetical, else popular). */
    private JsonObject artistMore(Call c, boolean songList) {
        String id = c.get("artistId");
        if (!artists.containsKey(id)) {
            return notFound("artist");
        }
        int size = search.get("page_size").getAsInt();
        List<String> all = songList ? songsOf(id, c.get("category")) : albumsOf(id, c.get("category"));
        List<String> page = page(all, c.num("page", 0) + 1, size);
        if (songList) {
            return o("topSongs", o("songs", array(page, c), "total", String.valueOf(all.size())));
        }
        JsonArray albumArray = new JsonArray();
        page.forEach(al -> albumArray.add(album(al, c, c.num("n_song", 0) > 0)));
        return o("topAlbums", o("albums", albumArray, "total", String.valueOf(all.size())));
    }

    JsonObject channel(String id, Call c, boolean page) {
        JsonObject ch = channels.get(id);
        JsonObject note = ch.getAsJsonObject("editors_note");
        JsonObject out = o("id", id, "title", s(ch, "title"), "subtitle", s(ch, "subtitle"), "type", "channel",
                "image", image(c), "perma_url", perma(c, "channel", s(ch, "title"), id), "language", s(ch, "language"),
                "year", "", "play_count", "0", "explicit_content", "0", "mini_obj", !page,
                "more_info", o("sub_type", s(ch, "sub_type"), "available", "1", "is_featured", "1",
                        "follower_count", s(ch, "follower_count"), "can_start_radio", "1",
                        "is_followed", String.valueOf(follows(c, "channel", id)),
                        "editors_note", o("title", s(note, "title"), "message", s(note, "message"), "image", image(c),
                                "content", note.has("episode") ? episode(s(note, "episode"), c) : playlist(s(note, "playlist"), c, 0, 0))));
        if (page) {
            out.add("top_songs", array(strings(ch, "top_songs"), c));
            out.add("top_playlists", refs(strings(ch, "top_playlists"), "playlist", c));
            out.add("top_shows", refs(strings(ch, "top_shows"), "show", c));
            out.add("quick_stations", refs(strings(ch, "quick_stations"), "station", c));
            out.add("modules", o("editors_note", section("", "client", "CELLS_EDITORSNOTE", 1),
                    "top_songs", section("Top Songs", "top_songs", "CELLS_STANDARD", 2),
                    "top_playlists", section("Playlists", "top_playlists", "SS_BASIC_DOUBLE", 3),
                    "top_shows", section("Podcasts", "top_shows", "SS_WIDESCREEN", 4),
                    "quick_stations", section("Stations", "quick_stations", "SS_CONDENSED", 5)));
        }
        return out;
    }

    /** A channel page, or one page of its songs, playlists or shows (entity_type, p, n). */
    private JsonElement channelDetails(Call c) {
        JsonObject ch = channels.get(c.get("channel_id"));
        if (ch == null) {
            return notFound("channel");
        }
        String type = c.get("entity_type");
        if (type.isEmpty()) {
            return channel(c.get("channel_id"), c, true);
        }
        String key = type.equals("songs") ? "top_songs" : type.equals("playlists") ? "top_playlists" : "top_shows";
        List<String> all = strings(ch, key);
        List<String> page = page(all, c.num("p", 1), c.num("n", all.size()));
        JsonElement data = type.equals("songs") ? array(page, c) : refs(page, type.equals("playlists") ? "playlist" : "show", c);
        return o("data", data, "last_page", c.num("p", 1) * c.num("n", all.size()) >= all.size());
    }

    JsonObject show(String id, Call c) {
        JsonObject sh = shows.get(id);
        JsonArray seasons = sh.getAsJsonArray("seasons");
        JsonObject last = seasons.get(seasons.size() - 1).getAsJsonObject();
        int total = 0;
        for (JsonElement season : seasons) {
            total += season.getAsJsonObject().getAsJsonArray("episodes").size();
        }
        return o("id", id, "title", s(sh, "title"), "subtitle", s(sh, "partner_name"), "type", "show", "image", image(c),
                "perma_url", perma(c, "show", s(sh, "title"), id), "language", s(sh, "language"), "year", s(sh, "year"),
                "play_count", "0", "explicit_content", "0",
                "more_info", o("season_number", s(last, "season_number"), "square_image", image(c), "header_image", image(c),
                        "description", s(sh, "description"), "release_date", s(last, "release_date"),
                        "total_episodes", String.valueOf(total), "artistMap", artistMap(strings(sh, "artists"), c),
                        "partner_name", s(sh, "partner_name"), "followers_count", "0", "fan_count", "0",
                        "is_followed", String.valueOf(follows(c, "show", id)), "sort_order", "asc", "badge", ""));
    }

    /** A show's home page: details, seasons and the episodes of one season (season_number, n, sort_order). */
    JsonObject showPage(String id, Call c) {
        JsonObject sh = shows.get(id);
        JsonArray seasons = new JsonArray();
        for (JsonElement e : sh.getAsJsonArray("seasons")) {
            JsonObject season = e.getAsJsonObject();
            seasons.add(o("id", s(season, "id"), "title", s(season, "title"), "subtitle", s(sh, "title"), "type", "season",
                    "image", image(c), "perma_url", perma(c, "season", s(season, "title"), s(season, "id")),
                    "explicit_content", "0", "more_info", o("season_number", s(season, "season_number"), "show_id", id,
                            "show_title", s(sh, "title"), "description", s(sh, "description"),
                            "release_date", s(season, "release_date"), "artistMap", artistMap(strings(sh, "artists"), c))));
        }
        List<String> eps = episodesOf(id, c.get("season_number"), c.get("sort_order"));
        return o("show_details", show(id, c), "seasons", seasons,
                "episodes", array(page(eps, 1, c.num("n", eps.size())), c),
                "modules", o("episodes", section("Episodes", "client", "CELLS_STANDARD", 1)));
    }

    private JsonElement allEpisodes(Call c) {
        if (!shows.containsKey(c.get("show_id"))) {
            return notFound("show");
        }
        List<String> eps = episodesOf(c.get("show_id"), c.get("season_number"), c.get("sort_order"));
        return array(page(eps, Math.max(1, c.num("p", 1)), c.num("n", eps.size())), c);
    }

    private List<String> episodesOf(String show, String seasonNumber, String order) {
        List<String> ids = new ArrayList<>();
        for (JsonElement e : shows.get(show).getAsJsonArray("seasons")) {
            JsonObject season = e.getAsJsonObject();
            if (seasonNumber.isEmpty() || seasonNumber.equals(s(season, "season_number"))) {
                season.getAsJsonArray("episodes").forEach(ep -> ids.add(s(ep.getAsJsonObject(), "id")));
            }
        }
        if (order.equalsIgnoreCase("desc")) {
            Collections.reverse(ids);
        }
        return ids;
    }

    JsonObject station(String id, Call c) {
        JsonObject st = stations.get(id);
        boolean artist = s(st, "kind").equals("artist");
        JsonObject more = o("featured_station_type", artist ? "artist" : "editorial",
                "query", artist ? s(artists.get(s(st, "artist")), "name") : s(st, "title"), "language", s(st, "language"),
                "color", s(st, "color"), "description", s(st, "description"), "station_display_text", s(st, "title"));
        if (st.has("tags")) {
            more.add("tags", st.get("tags"));
        }
        return o("id", id, "title", s(st, "title"), "subtitle", s(st, "description"), "type", "radio_station",
                "image", image(c), "perma_url", perma(c, "radio", s(st, "title"), id), "more_info", more);
    }

    JsonObject tune(String id, Call c) {
        JsonObject t = tunes.get(id);
        return o("id", id, "title", s(t, "title"), "subtitle", s(artists.get(s(t, "artist")), "name"), "type", "jiotune",
                "image", image(c), "vcode", s(t, "vcode"), "vlink", tuneUrl(t, c), "subtype", s(t, "subtype"),
                "more_info", o("song_id", s(t, "song"), "artist_id", s(t, "artist")));
    }

    // ---- details, tokens and matching

    private JsonObject songDetails(String pids, Call c) {
        List<String> ids = new ArrayList<>();
        for (String id : pids.split(",")) {
            if (songs.containsKey(id.trim()) || episodes.containsKey(id.trim())) {
                ids.add(id.trim());
            }
        }
        JsonObject out = o("songs", array(ids, c));
        if (ids.size() == 1 && songs.containsKey(ids.get(0))) {
            JsonObject s = songs.get(ids.get(0));
            List<String> album = new ArrayList<>(strings(albums.get(s(s, "album")), "songs"));
            album.remove(ids.get(0));
            out.add("more_from_album", array(album, c));
            out.add("artists", refs(strings(s, "artists"), "artist", c));
            out.add("modules", o("more_from_album", section("More from " + s(albums.get(s(s, "album")), "title"),
                    "more_from_album", "CELLS_STANDARD", 1), "artists", section("Artists", "artists", "SS_CONDENSED", 2)));
        }
        return out;
    }

    private JsonObject episodeDetails(Call c) {
        JsonObject e = episodes.get(c.get("episode_id"));
        if (e == null) {
            return notFound("episode");
        }
        List<String> more = episodesOf(s(e, "show"), "", "");
        more.remove(s(e, "id"));
        return o("episodes", array(List.of(s(e, "id")), c), "more_episodes", array(more, c),
                "modules", o("episode_details", section("", "client", "CELLS_STANDARD", 1),
                        "more_episodes", section("More Episodes", "more_episodes", "CELLS_STANDARD", 2)));
    }

    /** Songs to play after a song: the same artists first, then the same language. */
    private List<String> related(String pid, int max) {
        JsonObject seed = songs.get(pid);
        if (seed == null) {
            return List.of();
        }
        Set<String> out = new LinkedHashSet<>();
        for (String artist : strings(seed, "artists")) {
            out.addAll(songsOf(artist, ""));
        }
        songs.values().stream().filter(s -> s(s, "language").equals(s(seed, "language"))).forEach(s -> out.add(s(s, "id")));
        out.remove(pid);
        return page(new ArrayList<>(out), 1, max);
    }

    private JsonObject randomPlaylist(Call c) {
        if (!playlists.containsKey(c.get("listid"))) {
            return notFound("playlist");
        }
        JsonObject out = playlist(c.get("listid"), c, 0, 0);
        List<String> ids = new ArrayList<>(strings(playlists.get(c.get("listid")), "songs"));
        Collections.shuffle(ids, random);
        out.add("list", array(page(ids, 1, c.num("count", ids.size())), c));
        return out;
    }

    /** A token is an entity's id, or a link to it (its last path segment). */
    private JsonElement byToken(Call c) {
        String token = c.get("token").replaceFirst("[?#].*", "");
        String id = token.substring(token.lastIndexOf('/') + 1);
        switch (c.get("type")) {
            case "album":
                return albums.containsKey(id) ? album(id, c, true) : notFound("album");
            case "playlist":
            case "mix":
                return playlists.containsKey(id) ? playlist(id, c, 1, 0) : notFound("playlist");
            case "song":
                return songs.containsKey(id) ? songDetails(id, c) : notFound("song");
            case "episode":
                return episodes.containsKey(id) ? o("episodes", array(List.of(id), c)) : notFound("episode");
            case "show":
                return shows.containsKey(id) ? showPage(id, c) : notFound("show");
            case "channel":
                return channels.containsKey(id) ? channel(id, c, true) : notFound("channel");
            case "artist":
                return artists.containsKey(id) ? artistPage(id, c, 10, 10) : notFound("artist");
            default:
                return notFound(c.get("type"));
        }
    }

    /** A link to an entity of this server (any host): {type: [{id, deeplink, ...}]}, or {} when nothing matches. */
    private JsonObject match(Call c) {
        Matcher m = Pattern.compile("/(song|album|playlist|mix|artist|channel|show|episode)/[^/]+/(\\w+)").matcher(c.get("url"));
        JsonObject out = new JsonObject();
        if (m.find()) {
            String type = m.group(1);
            String id = m.group(2);
            Map<String, JsonObject> kind = Map.of("song", songs, "album", albums, "playlist", playlists, "mix", playlists,
                    "artist", artists, "channel", channels, "show", shows, "episode", episodes).get(type);
            if (kind.containsKey(id)) {
                JsonObject entity = ref(type + ":" + id, c).getAsJsonObject();
                out.add(type, arr(List.of(o("id", id, "title", s(entity, "title"), "type", type,
                        "perma_url", s(entity, "perma_url"), "deeplink", "intent://open/" + type + "/" + id
                                + "#Intent;scheme=jiosaavn;end"))));
            }
        }
        return out;
    }

    // ---- search

    /** Ids of the given types whose title, artists or album hold every word of the query. */
    private List<String[]> find(List<String> types, String query) {
        List<String> words = List.of(query.toLowerCase(Locale.ROOT).trim().split("\\s+"));
        List<String[]> hits = new ArrayList<>();
        if (query.isBlank()) {
            return hits;
        }
        for (String type : types) {
            Map<String, JsonObject> kind = Map.of("song", songs, "album", albums, "artist", artists, "playlist",
                    playlists, "show", shows, "episode", episodes, "channel", channels).get(type);
            for (JsonObject e : kind.values()) {
                String text = (s(e, "title") + " " + s(e, "name") + " " + names(strings(e, "artists")) + " "
                        + s(albums.get(s(e, "album")), "title")).toLowerCase(Locale.ROOT);
                if (words.stream().allMatch(text::contains) && !(type.equals("playlist") && users.containsKey(s(e, "owner")))) {
                    hits.add(new String[]{type, s(e, "id")});
                }
            }
        }
        return hits;
    }

    /** The search sections of data/search.json, each with its hits in the flat search form. */
    private JsonObject autocomplete(Call c) {
        JsonObject out = new JsonObject();
        JsonObject modules = new JsonObject();
        int position = 1;
        for (JsonElement e : search.getAsJsonArray("autocomplete")) {
            JsonObject section = e.getAsJsonObject();
            List<String[]> hits = find(strings(section, "types"), c.get("query"));
            JsonArray items = new JsonArray();
            hits.stream().limit(section.get("limit").getAsInt()).forEach(hit -> items.add(flat(hit[0], hit[1], c)));
            JsonObject module = section(s(section, "title"), s(section, "key"), "CELLS_STANDARD", position++);
            if (section.has("more") && hits.size() > 0) {
                module.add("showMore", o("type", s(section, "more"), "params", o("type", s(section, "more"))));
            }
            modules.add(s(section, "key"), module);
            out.add(s(section, "key"), items);
        }
        out.add("modules", modules);
        return out;
    }

    /** One search hit as search.getDetails items read it (MediaFactory's flat search mapping). */
    private JsonObject flat(String type, String id, Call c) {
        JsonObject full = ref(type + ":" + id, c).getAsJsonObject();
        JsonObject more = full.has("more_info") ? full.getAsJsonObject("more_info").deepCopy() : new JsonObject();
        if (type.equals("playlist")) {
            more.addProperty("firstname", s(more, "firstname"));
        }
        return o("id", id, "type", full.has("type") ? s(full, "type") : type, "title", s(full, "title"),
                "image", image(c), "url", s(full, "perma_url"), "perma_url", s(full, "perma_url"),
                "description", s(full, "subtitle"), "explicit_content", "0", "extra", s(full, "role"), "more_info", more);
    }

    /**
     * All hits of one type, paged: the type comes from params ({"type": ...}), or from the query's first word
     * ("playlist rain"), else songs.
     */
    private JsonObject moreResults(Call c) {
        String query = c.get("query");
        String type = "song";
        try {
            type = JsonParser.parseString(c.get("params")).getAsJsonObject().get("type").getAsString();
        } catch (RuntimeException e) {
            String first = query.trim().split("\\s+")[0];
            if (SEARCH_TYPES.contains(first)) {
                type = first;
                query = query.trim().substring(first.length());
            }
        }
        List<String[]> hits = find(List.of(type), query);
        JsonArray results = new JsonArray();
        for (String[] hit : page(hits, c.num("p", 1), c.num("n", search.get("page_size").getAsInt()))) {
            results.add(ref(hit[0] + ":" + hit[1], c));
        }
        return o("total", hits.size(), "results", results);
    }

    // ---- radio

    private JsonObject createStation(Call c) {
        List<String> queue = new ArrayList<>();
        String pid = c.get("pid");
        if (songs.containsKey(pid)) {
            queue.add(pid);
            if (c.name.equals("webradio.createStation")) {
                queue.addAll(related(pid, songs.size()));
            }
        }
        if (c.name.equals("webradio.createArtistStation")) {
            for (JsonObject a : artists.values()) {
                if (List.of(c.get("query"), c.get("artistid")).stream().anyMatch(q -> q.equalsIgnoreCase(s(a, "name")) || q.equals(s(a, "id")))) {
                    queue.addAll(songsOf(s(a, "id"), ""));
                    songs.values().stream().filter(s -> !strings(s, "artists").contains(s(a, "id")))
                            .filter(s -> queue.stream().anyMatch(q -> s(songs.get(q), "language").equals(s(s, "language"))))
                            .forEach(s -> queue.add(s(s, "id")));
                }
            }
        } else if (c.name.equals("webradio.createFeaturedStation")) {
            for (JsonObject st : stations.values()) {
                if (s(st, "title").equalsIgnoreCase(c.get("name"))) {
                    queue.addAll(st.has("songs") ? strings(st, "songs") : songs.values().stream()
                            .filter(s -> s(s, "language").equals(s(st, "language"))).map(s -> s(s, "id")).collect(Collectors.toList()));
                }
            }
        } else if (c.name.equals("webradio.createTagStation")) {
            JsonObject tags = JsonParser.parseString(c.get("tags").isEmpty() ? "{}" : c.get("tags")).getAsJsonObject();
            for (JsonObject s : songs.values()) {
                for (Map.Entry<String, JsonElement> tag : tags.entrySet()) {
                    List<String> have = s.getAsJsonObject("tags").has(tag.getKey()) ? strings(s.getAsJsonObject("tags"), tag.getKey()) : List.of();
                    for (JsonElement want : tag.getValue().getAsJsonArray()) {
                        if (have.contains(want.getAsString())) {
                            queue.add(s(s, "id"));
                        }
                    }
                }
            }
        } else if (queue.isEmpty()) {
            find(List.of("song"), c.get("query")).forEach(hit -> queue.add(hit[1]));
        }
        List<String> distinct = new ArrayList<>(new LinkedHashSet<>(queue));
        if (distinct.isEmpty()) {
            return error("NO_STATION", "Nothing to play for this station.");
        }
        String id = "stn-" + (++counter);
        radio.put(id, new Station(distinct));
        return o("stationid", id);
    }

    /** The next k songs of a station ("0".."k-1" when k > 1), a like, or a dislike and the song after it. */
    private JsonObject stationSongs(Call c) {
        Station st = radio.get(c.get("stationid"));
        if (st == null) {
            return error("INVALID_STATION", "No such station.");
        }
        if (c.name.equals("webradio.likeSong")) {
            st.liked.add(c.get("pid"));
            return o("status", "success");
        }
        if (c.name.equals("webradio.dislikeSong")) {
            st.disliked.add(c.get("pid"));
        }
        int k = c.name.equals("webradio.getSong") ? c.num("k", 1) : 1;
        List<String> next = new ArrayList<>();
        for (int tries = 0; next.size() < k && tries < st.songs.size() * k; tries++) {
            String id = st.songs.get(st.next++ % st.songs.size());
            if (!st.disliked.contains(id)) {
                next.add(id);
            }
        }
        if (next.isEmpty()) {
            return error("STATION_EMPTY", "Every song of this station was disliked.");
        }
        if (k == 1) {
            return o("song", song(next.get(0), c));
        }
        JsonObject out = new JsonObject();
        for (int i = 0; i < next.size(); i++) {
            out.add(String.valueOf(i), o("song", song(next.get(i), c)));
        }
        return out;
    }

    // ---- sign-in (a plain stand-in: the credentials of data/users.json)

    private JsonObject signIn(Call c) {
        JsonObject user = null;
        for (JsonObject u : users.values()) {
            JsonObject carrier = u.has("carrier") ? u.getAsJsonObject("carrier") : new JsonObject();
            String phone = c.p.getOrDefault("phone_number", c.get("phoneNumber"));
            boolean phoneMatches = !phone.isEmpty() && !s(u, "phone").isEmpty() && phone.endsWith(s(u, "phone"));
            switch (c.name) {
                case "user.jiologin":
                case "user.jioupdate":
                    if (s(carrier, "subscriberId").equals(c.get("subscriberId")) && s(carrier, "ssoToken").equals(c.get("ssotoken"))) {
                        user = u;
                    }
                    break;
                case "user.login":
                    if ((s(u, "username").equalsIgnoreCase(c.get("username")) || s(u, "email").equalsIgnoreCase(c.get("username")))
                            && s(u, "password").equals(c.get("password"))) {
                        user = u;
                    }
                    break;
                case "user.createV2":
                    if (s(u, "username").equalsIgnoreCase(c.get("username")) || s(u, "email").equalsIgnoreCase(c.get("email"))) {
                        return error("USER_EXISTS", "This username or email is taken.");
                    }
                    break;
                case "jio.sendOtp":
                case "user.jioOtpLogin":
                    // The check for user.jioOtpLogin compares the user's fixed otp from the data
                    // file, and jio.sendOtp sends no message at all, unlike a real OTP service,
                    // which generates a new code and sends it to the number.
                    if (phoneMatches && (c.name.equals("jio.sendOtp") || s(u, "otp").equals(c.get("otp"))
                            && phone.equals(otps.get(c.get("correlation_id"))))) {
                        user = u;
                    }
                    break;
                default:
                    if (phoneMatches && s(u, "token").equals(c.p.getOrDefault("token",
                            c.p.getOrDefault("idToken", c.get("user_access_token"))))) {
                        user = u;
                    }
                    break;
            }
        }
        if (c.name.equals("user.createV2")) {
            user = newUser.deepCopy();
            user.addProperty("username", c.get("username"));
            user.addProperty("email", c.get("email"));
            user.addProperty("password", c.get("password"));
            user.addProperty("firstname", c.get("username"));
            user.addProperty("uid", "U" + (2000 + (++counter)));
            users.put(c.get("username"), user);
        }
        if (user == null) {
            return c.name.equals("jio.sendOtp") ? o("status", "error", "msg", "This number is not registered.")
                    : error(c.name.equals("user.jioOtpLogin") ? "INVALID_OTP" : "INVALID_CREDENTIALS",
                    c.name.equals("user.jioOtpLogin") ? "The OTP is wrong." : "The sign-in details are wrong.");
        }
        if (c.name.equals("jio.sendOtp")) {
            String correlation = "corr-" + (++counter);
            otps.put(correlation, c.p.getOrDefault("phone_number", c.get("phoneNumber")));
            return o("data", o("correlation_id", correlation, "otpDuration", "60", "remainingOtpAttempts", "3"));
        }
        JsonObject carrier = user.has("carrier") ? user.getAsJsonObject("carrier") : new JsonObject();
        JsonObject carrierUser = o("profileId", s(carrier, "profileId"), "uid", s(user, "uid"), "unique", s(carrier, "unique"),
                "phone_number", encrypt(PHONE_KEY, s(user, "phone")),
                "masked_phone_number", s(user, "phone").replaceAll(".(?=.{4})", "X"));
        if (c.name.equals("user.jioupdate")) {
            return o("jio_user_data", carrierUser);
        }
        if (c.device != null) {
            sessions.put(c.device, s(user, "username"));
        }
        c.user = s(user, "username");
        return o("data", userState(user), "jio_user_data", carrierUser);
    }

    /** The carrier's zero-login: the subscriber's tokens, which user.jiologin takes; an error for no subscriber. */
    String zeroLogin(String username) {
        // The subscriber is looked up by the username the caller passes, where a carrier's
        // zero-login recognises the subscriber from the network connection the request arrives
        // over.
        JsonObject user = username == null ? null : users.get(username);
        if (user == null || !user.has("carrier")) {
            return o("success", false, "message", "Not on the carrier's network").toString();
        }
        JsonObject carrier = user.getAsJsonObject("carrier");
        return o("success", true, "msisdn", encrypt(PHONE_KEY, s(user, "phone")), "jToken", s(carrier, "jToken"),
                "lbCookie", s(carrier, "lbCookie"), "ssoToken", s(carrier, "ssoToken"),
                "sessionAttributes", o("user", o("subscriberId", s(carrier, "subscriberId"), "commonName", s(user, "firstname"),
                        "preferredLocale", "en", "ssoLevel", "20"))).toString();
    }

    JsonObject userState(JsonObject user) {
        return o("user_logged_in", 1, "username", s(user, "username"), "firstname", s(user, "firstname"),
                "lastname", s(user, "lastname"), "uid", s(user, "uid"), "encrypted_uid", s(user, "uid"),
                "enc_uid", s(user, "uid"), "network", user.has("carrier") ? "carrier" : "", "email", s(user, "email"),
                "registered_phone", s(user, "phone"), "header_enriched_phone", "", "image", "", "fbid", "",
                "prostatus", prostatus(user));
    }

    // ---- billing stand-in: unpaid as the data says, unless a test calls setPaid

    synchronized void setPaid(String username, String tierId) {
        if (tierId == null) {
            paid.remove(username);
        } else {
            paid.put(username, tierId);
        }
    }

    JsonObject prostatus(JsonObject user) {
        String tierId = paid.get(s(user, "username"));
        long now = System.currentTimeMillis() / 1000;
        if (tierId == null) {
            JsonObject status = user.has("prostatus") ? user.getAsJsonObject("prostatus").deepCopy() : o("type", "free");
            if (status.has("expired_days_ago")) {
                status.addProperty("expiration_timestamp", now - status.remove("expired_days_ago").getAsLong() * 86400);
            }
            return status;
        }
        long expires = now + products.get("paid_days").getAsLong() * 86400;
        if (tierId.equals("trial")) {
            return o("type", "trial", "title", "Free Trial", "expiration_timestamp", expires);
        }
        JsonObject tier = products.getAsJsonObject("tiered_products").getAsJsonObject(tierId);
        JsonObject info = tier.getAsJsonObject("tier_info");
        return o("type", "pro", "tier_id", tierId, "title", s(info, "title"), "subtitle", "Active plan",
                "product", s(tier.getAsJsonArray("products").get(0).getAsJsonObject(), "name"), "vendor", "myjio",
                "expiration_timestamp", expires, "pro_features", info.get("pro_features"), "auto_renewal", "1");
    }

    private boolean plusAccess(JsonObject user) {
        JsonElement features = prostatus(user).get("pro_features");
        return features != null && (features.toString().contains("\"jtune\"") || features.toString().contains("\"full_pro\""));
    }

    private JsonObject upgradeText(Call c) {
        JsonArray data = new JsonArray();
        for (Map.Entry<String, JsonElement> text : products.getAsJsonObject("upgrade_text").entrySet()) {
            if (c.get("tier_id").isEmpty() || c.get("tier_id").equals(text.getKey())) {
                data.add(o("tier_id", text.getKey(), "upgradeText", text.getValue()));
            }
        }
        return o("status", "success", "data", data);
    }

    private JsonObject subscription(Call c, JsonObject user) {
        JsonArray devices = user.has("devices") ? user.getAsJsonArray("devices") : new JsonArray();
        user.add("devices", devices);
        switch (c.name) {
            case "subscription.getMyJioPaymentStatus":
                // A payment counts as complete only when setPaid has given this user a tier; the
                // transactionRefNumber is echoed back but never looked up, as a real
                // payment-status check would.
                boolean done = paid.containsKey(s(user, "username"));
                JsonObject out = o("status", "success", "txn_details", o("transactionRefNumber", c.get("transactionRefNumber"),
                        "txn_status", done ? "TXN_COMPLETED" : "TXN_FAILED"));
                if (done) {
                    out.add("prostatus", prostatus(user));
                }
                return out;
            case "subscription.getAuthorizedDevices":
                return o("status", "success", "devices", devices);
            case "subscription.addDevice":
                if (device(user, c.device) != null) {
                    return o("status", "success");
                }
                if (c.device == null || devices.size() >= user.get("device_limit").getAsInt()) {
                    return o("status", "failure", "message", "Device limit exceeded for this account.");
                }
                devices.add(o("id", c.device, "name", c.get("device_name"), "last_active_at", System.currentTimeMillis() / 1000));
                return o("status", "success");
            case "subscription.removeDevice":
                JsonObject gone = device(user, c.p.getOrDefault("id", c.device));
                if (gone == null) {
                    return o("status", "failure", "message", "No such device on this account.");
                }
                devices.remove(gone);
                return o("status", "success");
            default:
                return o("status", "success", "receipts", user.has("receipts") ? user.get("receipts") : new JsonArray());
        }
    }

    private static JsonObject device(JsonObject user, String id) {
        if (id == null || !user.has("devices")) {
            return null;
        }
        for (JsonElement d : user.getAsJsonArray("devices")) {
            if (id.equals(s(d.getAsJsonObject(), "id"))) {
                return d.getAsJsonObject();
            }
        }
        return null;
    }

    /** The receipts page the SDK opens in a WebView (<server>/showReceipt.php?enc_id=...). */
    synchronized String receiptPage(String encId) {
        // Builds a minimal HTML receipt from the receipt entries in the data file, instead of the
        // service's own receipt page.
        for (JsonObject user : users.values()) {
            for (JsonElement r : user.has("receipts") ? user.getAsJsonArray("receipts") : new JsonArray()) {
                JsonObject receipt = r.getAsJsonObject();
                if (s(receipt, "invoice_enc_id").equals(encId)) {
                    return "<html><body><h3>Receipt " + s(receipt, "invoice_id") + "</h3><p>" + s(user, "firstname") + " "
                            + s(user, "lastname") + "</p><p>" + s(receipt, "purchase_date") + ": " + s(receipt, "total_amount")
                            + " (" + s(receipt, "vendor") + ")</p></body></html>";
                }
            }
        }
        return "<html><body><p>No such receipt.</p></body></html>";
    }

    // ---- library, follows, history and the user's playlists

    private JsonObject library(Call c, JsonObject user) {
        JsonObject lib = user.has("library") ? user.getAsJsonObject("library") : new JsonObject();
        user.add("library", lib);
        switch (c.name) {
            case "library.getAll":
                JsonObject out = o("user", o("fbid", "", "firstname", s(user, "firstname"), "lastname", s(user, "lastname"),
                        "uid", s(user, "uid"), "follower_count", 0, "following_count", strings(lib, "artist").size(), "image", ""));
                for (Map.Entry<String, JsonElement> kind : lib.entrySet()) {
                    JsonArray ids = new JsonArray();
                    for (String id : strings(lib, kind.getKey())) {
                        ids.add(kind.getKey().equals("playlist") && playlists.containsKey(id)
                                ? o("id", id, "ts", s(playlists.get(id), "last_updated")) : new JsonPrimitive(id));
                    }
                    out.add(kind.getKey(), ids);
                }
                return out;
            case "library.getDetails":
                String type = c.get("entity_type");
                List<String> ids = List.of(c.get("entity_ids").split(","));
                JsonArray items = new JsonArray();
                for (String id : ids) {
                    if (exists(type, id)) {
                        items.add(type.equals("album") ? album(id, c, false) : ref(type + ":" + id, c));
                    }
                }
                return type.equals("song") ? o("songs", items) : o("data", items);
            case "content.getListeningHistory":
                List<String> history = strings(user, "history");
                int p = c.num("page", 1);
                return o("endReach", p * 10 >= history.size(), "results",
                        arr(page(history, p, 10).stream().map(id -> o("media", song(id, c))).collect(Collectors.toList())));
            default:
                boolean add = c.name.equals("library.add") || c.name.equals("social.follow");
                String kind = c.p.getOrDefault("entity_type", c.get("type"));
                List<String> changed = List.of(c.p.getOrDefault("entity_ids", c.get("entity_id")).split(","));
                JsonArray have = lib.has(kind) ? lib.getAsJsonArray(kind) : new JsonArray();
                lib.add(kind, have);
                if (c.name.startsWith("social.") && have.contains(new JsonPrimitive(changed.get(0))) == add) {
                    return o("status", "error", "error_message", add ? "User already follows this." : "User does not follow this.");
                }
                for (String id : changed) {
                    have.remove(new JsonPrimitive(id));
                    if (add) {
                        have.add(id);
                    }
                }
                return o("status", "success");
        }
    }

    private JsonElement userPlaylists(Call c, JsonObject user) {
        String id = c.get("listid");
        JsonObject pl = playlists.get(id);
        // the SDK sends song ids as ~~id~ joined by ^ (SaavnUtils.joinArray)
        List<String> contents = c.get("contents").isEmpty() ? List.of() : List.of(c.get("contents").replace("~", "").split("[,^]"));
        switch (c.name) {
            case "playlist.list":
                JsonObject owner = users.values().stream().filter(u -> s(u, "uid").equals(c.get("uid"))).findFirst().orElse(user);
                List<String> own = playlists.values().stream().filter(p -> s(p, "owner").equals(s(owner, "username")))
                        .map(p -> s(p, "id")).collect(Collectors.toList());
                return refs(page(own, c.num("p", 1), 20), "playlist", c);
            case "playlist.create":
            case "playlist.grab":
                if (c.name.equals("playlist.grab") && pl == null) {
                    return notFound("playlist");
                }
                String newId = "UPL" + (++counter);
                JsonObject made = o("id", newId, "title", c.get("listname"), "type", "playlist", "owner", s(user, "username"),
                        "description", "", "language", "english", "year", "2024", "follower_count", 0, "fan_count", 0,
                        "last_updated", System.currentTimeMillis() / 1000,
                        "songs", arr(c.name.equals("playlist.grab") ? strings(pl, "songs") : contents));
                playlists.put(newId, made);
                library(new Call(Map.of("__call", "library.add", "entity_type", "playlist", "entity_ids", newId), c.base), user);
                return o("status", "ok", "details", playlist(newId, c, 0, 0));
            default:
                if (pl == null) {
                    return notFound("playlist");
                }
                if (!s(pl, "owner").equals(s(user, "username"))) {
                    return error("NOT_OWNER", "Only the owner can change this playlist.");
                }
                if (c.name.equals("playlist.delete")) {
                    playlists.remove(id);
                    library(new Call(Map.of("__call", "library.delete", "entity_type", "playlist", "entity_ids", id), c.base), user);
                    return o("status", "success");
                }
                Set<String> songIds = new LinkedHashSet<>(c.name.equals("playlist.add") ? strings(pl, "songs") : List.of());
                songIds.addAll(contents);
                pl.add("songs", arr(new ArrayList<>(songIds)));
                pl.addProperty("last_updated", System.currentTimeMillis() / 1000);
                return o("status", "ok", "details", playlist(id, c, 0, 0));
        }
    }

    // ---- caller tunes

    private JsonObject tuneHomepage(Call c, JsonObject user) {
        JsonObject out = new JsonObject();
        JsonObject modules = new JsonObject();
        int position = 1;
        for (JsonElement e : tuneData.getAsJsonArray("homepage")) {
            JsonObject module = e.getAsJsonObject();
            String key = s(module, "key");
            JsonArray items = new JsonArray();
            if (module.get("items").isJsonArray()) {
                items = expand(module.get("items"), c).getAsJsonArray();
            } else if (user != null && currentTune.containsKey(s(user, "username"))) {
                items.add(tune(currentTune.get(s(user, "username")), c));
            }
            modules.add(key, section(s(module, "title"), key, s(module, "scroll_type"), position++));
            out.add(key, items);
        }
        out.add("modules", modules);
        out.add("trending_jiotunes", expand(tuneData.get("trending"), c));
        return out;
    }

    /** Tune search, tune songs, trending songs and artist tunes (paged with p and n; last_page for menu pages). */
    private JsonObject tunePages(Call c) {
        String query = c.get("query").toLowerCase(Locale.ROOT).trim();
        int p = Math.max(1, c.num("p", 1));
        int n = c.num("n", tuneData.get("page_size").getAsInt());
        List<String> ids = new ArrayList<>();
        for (JsonObject t : tunes.values()) {
            String text = (s(t, "title") + " " + s(artists.get(s(t, "artist")), "name")).toLowerCase(Locale.ROOT);
            String artist = c.p.getOrDefault("artist_id", c.get("id"));
            switch (c.name) {
                case "jiotunepage.get":
                case "jiotunepage.getMoreSongs":
                    if (!query.isEmpty() && text.contains(query) && (c.name.equals("jiotunepage.get") || t.has("song"))) {
                        ids.add(c.name.equals("jiotunepage.get") ? s(t, "id") : s(t, "song"));
                    }
                    break;
                case "jiotunepage.getArtistCallerTuneHome":
                    if (!t.has("song") && !ids.contains(s(t, "artist"))) {
                        ids.add(s(t, "artist"));
                    }
                    break;
                case "jiotunepage.getArtistCallerTune":
                case "jiotunepage.getArtistCallerTuneFacet":
                    if (!t.has("song") && (artist.isEmpty() || !artists.containsKey(artist) || artist.equals(s(t, "artist")))
                            && text.contains(query)) {
                        ids.add(s(t, "id"));
                    }
                    break;
                default:
                    break;
            }
        }
        if (c.name.equals("jiotunepage.getMoreTrendingSongs") || c.name.equals("jiotune.jioTuneRequestStatus")) {
            strings(tuneData, "trending").forEach(ref -> ids.add(s(tunes.get(ref.substring(ref.indexOf(':') + 1)), "song")));
        }
        List<String> page = page(ids, p, n);
        boolean last = p * n >= ids.size();
        switch (c.name) {
            case "jiotunepage.get":
                return o("modules", o("results", section(s(tuneData, "search_title"), "results", "CELLS_STANDARD", 1)),
                        "results", refs(ids, "tune", c));
            case "jiotunepage.getMoreSongs":
            case "jiotunepage.getMoreTrendingSongs":
                return o("total", ids.size(), "results", array(page, c));
            case "jiotune.jioTuneRequestStatus":
                return o("data", array(page, c), "total", ids.size());
            case "jiotunepage.getArtistCallerTuneHome":
                return o("last_page", last, "modules", o("artists", section("Artists", "artists", "SS_JIOTUNE_ARTIST", 1)),
                        "artists", refs(page, "tuneartist", c));
            default:
                String artistId = c.p.getOrDefault("artist_id", c.get("id"));
                String title = artists.containsKey(artistId) ? s(artists.get(artistId), "name") : "Artist Tunes";
                return o("last_page", last, "modules", o("tunes", section(title, "tunes", "CELLS_STANDARD", 1)),
                        "tunes", refs(page, "tune", c));
        }
    }

    /** The free caller-tune limit (data), and set, renew or remove: answered as the SDK's JioTuneTask reads it. */
    private JsonObject callerTune(Call c, JsonObject user) {
        JsonObject limit = user.has("tune_limit") ? user.getAsJsonObject("tune_limit") : newUser.getAsJsonObject("tune_limit").deepCopy();
        user.add("tune_limit", limit);
        int left = limit.get("left").getAsInt();
        if (c.name.equals("jiotune.jioTuneLimit")) {
            return o("available", left > 0, "left", String.valueOf(left), "total", s(limit, "total"));
        }
        String msisdn = c.get("msisdn");
        for (int i = 0; i < 2 && msisdn.contains("%"); i++) {
            msisdn = MusicStandIn.decode(msisdn);
        }
        String phone = decrypt(PHONE_KEY, msisdn);
        if (!s(user, "phone").equals(phone)) {
            return tuneResult(400, false, "Invalid Phoner Number Passed");
        }
        JsonObject tune = tunes.values().stream().filter(t -> s(t, "vcode").equals(c.get("vcode"))).findFirst().orElse(null);
        if (tune == null) {
            return tuneResult(404, false, "No caller tune has this code.");
        }
        String name = s(user, "username");
        String id = s(tune, "id");
        if (c.name.equals("jiotune.removeJioTune") || c.name.equals("jiotune.renewJioTune")) {
            if (!id.equals(currentTune.get(name))) {
                return tuneResult(409, false, "This caller tune is not set for your number.");
            }
            if (c.name.equals("jiotune.removeJioTune")) {
                currentTune.remove(name);
            }
            return tuneResult(200, true, "Done. Order Ref number: " + (++counter));
        }
        if (id.equals(currentTune.get(name))) {
            return tuneResult(200, false, "Alert - This JioTune has already been set for your number.");
        }
        boolean plus = plusAccess(user);
        if (!plus && left <= 0) {
            return tuneResult(403, false, "You have used all your free caller tunes.");
        }
        if (!plus) {
            limit.addProperty("left", left - 1);
        }
        currentTune.put(name, id);
        return tuneResult(200, true, s(tuneData, "set_message") + (++counter));
    }

    private static JsonObject tuneResult(int code, boolean success, String msg) {
        return o("messageCode", code, "result", o("data", o("error", !success && code != 200, "Success", success ? "1" : "0",
                "msg", msg, "message", msg)));
    }

    // ---- helpers

    private boolean exists(String type, String id) {
        Map<String, JsonObject> kind = Map.of("song", songs, "album", albums, "playlist", playlists, "artist", artists,
                "show", shows, "channel", channels).get(type);
        return kind != null && kind.containsKey(id);
    }

    private boolean follows(Call c, String type, String id) {
        JsonObject user = c.user == null ? null : users.get(c.user);
        return user != null && user.has("library") && strings(user.getAsJsonObject("library"), type).contains(id);
    }

    /** Songs of an artist: by date for "latest", by title for "alphabetical", else by play count. */
    private List<String> songsOf(String artist, String category) {
        Comparator<JsonObject> order = category.equals("latest") ? Comparator.comparing((JsonObject s) -> s(s, "release_date")).reversed()
                : category.equals("alphabetical") ? Comparator.comparing((JsonObject s) -> s(s, "title"))
                : Comparator.comparing((JsonObject s) -> -s.get("play_count").getAsLong());
        return songs.values().stream().filter(s -> strings(s, "artists").contains(artist)).sorted(order)
                .map(s -> s(s, "id")).collect(Collectors.toList());
    }

    private List<String> albumsOf(String artist, String category) {
        Comparator<JsonObject> order = category.equals("alphabetical") ? Comparator.comparing((JsonObject a) -> s(a, "title"))
                : Comparator.comparing((JsonObject a) -> s(a, "release_date")).reversed();
        return albums.values().stream().filter(a -> strings(a, "artists").contains(artist)).sorted(order)
                .map(a -> s(a, "id")).collect(Collectors.toList());
    }

    private JsonObject artistMap(List<String> ids, Call c) {
        JsonArray all = new JsonArray();
        for (String id : ids) {
            JsonObject a = artists.get(id);
            all.add(o("id", id, "name", s(a, "name"), "role", s(a, "role"), "image", image(c), "type", "artist",
                    "perma_url", perma(c, "artist", s(a, "name"), id)));
        }
        JsonArray primary = new JsonArray();
        JsonArray featured = new JsonArray();
        for (int i = 0; i < all.size(); i++) {
            (i == 0 ? primary : featured).add(all.get(i));
        }
        return o("primary_artists", primary, "featured_artists", featured, "artists", all);
    }

    private String names(List<String> ids) {
        return ids.stream().map(id -> s(artists.get(id), "name")).collect(Collectors.joining(", "));
    }

    private JsonArray array(List<String> songIds, Call c) {
        JsonArray out = new JsonArray();
        songIds.stream().filter(id -> songs.containsKey(id) || episodes.containsKey(id)).forEach(id -> out.add(song(id, c)));
        return out;
    }

    private JsonArray refs(List<String> ids, String type, Call c) {
        JsonArray out = new JsonArray();
        ids.forEach(id -> out.add(ref(type + ":" + id, c)));
        return out;
    }

    static JsonObject section(String title, String source, String scrollType, int position) {
        return o("title", title, "source", source, "scroll_type", scrollType, "position", position);
    }

    /** A module of an artist's page whose "show more" opens all its songs or albums (source "artist"). */
    static JsonObject more(JsonObject module, String type) {
        module.add("showMore", o("type", type, "source", "artist"));
        return module;
    }

    static String perma(Call c, String type, String title, String id) {
        return c.base + "/" + type + "/" + title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-") + "/" + id;
    }

    static String image(Call c) {
        // Every entity gets this same single image from this server, where the real service gives
        // each entity its own artwork.
        return c.base + "/images/cover.png";
    }

    static String tuneUrl(JsonObject tune, Call c) {
        return c.base + "/audio/" + s(tune, "audio") + ".mp4";
    }

    static <T> List<T> page(List<T> all, int p, int n) {
        int from = Math.max(0, (p - 1) * n);
        return from >= all.size() || n <= 0 ? List.of() : all.subList(from, Math.min(all.size(), from + n));
    }

    static JsonObject error(String code, String msg) {
        return o("error", o("code", code, "msg", msg));
    }

    static JsonObject notFound(String what) {
        return error("NOT_FOUND", "No such " + what + ".");
    }

    static JsonObject without(JsonObject data, String... keys) {
        JsonObject copy = data.deepCopy();
        for (String key : keys) {
            copy.remove(key);
        }
        return copy;
    }

    /** The plain device id: session_device_id is "<URL-encoded AES of the id>.<seconds>". */
    static String deviceOf(String sessionDeviceId) {
        if (sessionDeviceId.isBlank() || sessionDeviceId.equals("none")) {
            return null;
        }
        String id = sessionDeviceId.contains(".") ? sessionDeviceId.substring(0, sessionDeviceId.lastIndexOf('.')) : sessionDeviceId;
        for (int i = 0; i < 2 && id.contains("%"); i++) {
            id = MusicStandIn.decode(id);
        }
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(DEVICE_KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(aes.doFinal(Base64.getDecoder().decode(id)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return id;
        }
    }

    static String encrypt(String key, String text) {
        try {
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
            return Base64.getEncoder().encodeToString(des.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String key, String text) {
        try {
            Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
            des.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "DES"));
            return new String(des.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    static String s(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).isJsonPrimitive() ? o.get(key).getAsString() : o.get(key).toString();
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        if (o != null && o.has(key) && o.get(key).isJsonArray()) {
            o.getAsJsonArray(key).forEach(e -> out.add(e.getAsString()));
        }
        return out;
    }

    static JsonObject o(Object... keysAndValues) {
        JsonObject out = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            out.add((String) keysAndValues[i], json(keysAndValues[i + 1]));
        }
        return out;
    }

    static JsonArray arr(Collection<?> values) {
        JsonArray out = new JsonArray();
        values.forEach(v -> out.add(json(v)));
        return out;
    }

    static JsonElement json(Object v) {
        if (v == null) {
            return JsonNull.INSTANCE;
        } else if (v instanceof JsonElement) {
            return (JsonElement) v;
        } else if (v instanceof Number) {
            return new JsonPrimitive((Number) v);
        } else if (v instanceof Boolean) {
            return new JsonPrimitive((Boolean) v);
        } else if (v instanceof Collection) {
            return arr((Collection<?>) v);
        }
        return new JsonPrimitive(String.valueOf(v));
    }
}
