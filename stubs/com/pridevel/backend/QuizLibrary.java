// Part of the stand-in for the app's own backend (see BackendServer): the online quiz library
// (pages, search, a quiz by id or by the slug of its shareable link, uploads of quizzes and their
// media, which it serves back) and resource/scores. Everything is kept in memory.
package com.pridevel.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The quiz library's endpoints, added to a BackendServer by {@link #addTo}. A refusal carries the
 * app's code in error_code: 104 no such quiz, 105 not signed in, 106 owner only.
 */
public class QuizLibrary {

    public static final int PER_PAGE = 10;
    /** Question type names as the app stores them, in the order of their answerType_id codes. */
    private static final List<String> TYPES = Arrays.asList("multipleChoice", "fillInTheBlanks",
            "matching", "ordering", "flashcard", "speechRecognition");

    /** A stored quiz: its JSON as served, its owner and whether everyone may see it. */
    public static class StoredQuiz {
        public JsonObject quiz;
        public BackendServer.Account owner;
        public boolean isPublic;
    }

    private final BackendServer backend;
    public final Map<String, StoredQuiz> quizzes = new LinkedHashMap<>();
    /** Uploaded images and audio by name, served under media/. */
    public final Map<String, byte[]> media = new HashMap<>();
    /** Uploaded scores, each with the id of the user and of the quiz it belongs to. */
    public final List<JsonObject> scores = new ArrayList<>();
    private int lastId = 0;

    private QuizLibrary(BackendServer backend) {
        this.backend = backend;
    }

    public static QuizLibrary addTo(BackendServer backend) {
        final QuizLibrary library = new QuizLibrary(backend);
        backend.route("GET", "api/v4/resource/quizzes", new BackendServer.Route() {
            public BackendServer.Reply handle(BackendServer.Request request) { return library.page(request); }
        });
        backend.route("GET", "api/v4/resource/quizzes/{id}", new BackendServer.Route() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return library.show(request, library.quizzes.get(request.params.get("id")));
            }
        });
        backend.route("GET", "api/v4/resource/quizzes/slug/{slug}", new BackendServer.Route() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return library.show(request, library.bySlug(request.params.get("slug")));
            }
        });
        backend.route("POST", "api/v4/resource/quizzes", new BackendServer.Route() {
            public BackendServer.Reply handle(BackendServer.Request request) { return library.upload(request); }
        });
        backend.route("POST", "api/v4/resource/images", new BackendServer.Route() {
            public BackendServer.Reply handle(BackendServer.Request request) { return library.uploadMedia(request); }
        });
        backend.route("POST", "api/v4/resource/audio", new BackendServer.Route() {
            public BackendServer.Reply handle(BackendServer.Request request) { return library.uploadMedia(request); }
        });
        backend.route("GET", "media/{name}", new BackendServer.Route() {
            public BackendServer.Reply handle(BackendServer.Request request) { return library.file(request); }
        });
        backend.route("POST", "api/v4/resource/scores", new BackendServer.Route() {
            public BackendServer.Reply handle(BackendServer.Request request) { return library.scores(request); }
        });
        return library;
    }

    /** public=1: the public quizzes; otherwise the signed-in user's own. Filtered by title. */
    BackendServer.Reply page(BackendServer.Request request) {
        if (request.token() == null) {
            return backend.error(401, "unauthenticated", "Unauthenticated.");
        }
        boolean publicOnly = "1".equals(request.field("public"));
        BackendServer.Account account = request.account();
        if (!publicOnly && account == null) {
            return refusal(403, 105);
        }
        String search = request.field("search");
        List<JsonObject> found = new ArrayList<>();
        for (StoredQuiz stored : quizzes.values()) {
            boolean listed = publicOnly ? stored.isPublic : stored.owner == account;
            String title = stored.quiz.get("quizTitle").getAsString();
            if (listed && (search == null || title.toLowerCase().contains(search.toLowerCase()))) {
                found.add(stored.quiz);
            }
        }
        int page = request.field("page") == null ? 1 : Integer.parseInt(request.field("page"));
        int from = Math.min(found.size(), (page - 1) * PER_PAGE);
        return backend.json(200, BackendServer.fields("total", found.size(), "per_page", PER_PAGE,
                "data", found.subList(from, Math.min(found.size(), from + PER_PAGE))));
    }

    /** A public quiz to anyone, a private one to its owner only. */
    BackendServer.Reply show(BackendServer.Request request, StoredQuiz stored) {
        if (request.token() == null) {
            return backend.error(401, "unauthenticated", "Unauthenticated.");
        }
        if (stored == null) {
            return refusal(404, 104);
        }
        if (!stored.isPublic && request.account() == null) {
            return refusal(403, 105);
        }
        if (!stored.isPublic && stored.owner != request.account()) {
            return refusal(403, 106);
        }
        return backend.json(200, stored.quiz);
    }

    private StoredQuiz bySlug(String slug) {
        for (StoredQuiz stored : quizzes.values()) {
            if (stored.quiz.get("slug").getAsString().equals(slug)) {
                return stored;
            }
        }
        return null;
    }

    /** A new quiz, or a replacement of one of the uploader's own (the quiz has an id). */
    BackendServer.Reply upload(BackendServer.Request request) {
        BackendServer.Account account = request.account();
        if (account == null) {
            return request.token() == null ? backend.error(401, "unauthenticated", "Unauthenticated.") : refusal(403, 105);
        }
        JsonObject quiz = request.json();
        StoredQuiz stored = null;
        if (text(quiz, "id") != null) {
            stored = quizzes.get(text(quiz, "id"));
            if (stored == null) {
                return refusal(404, 104);
            }
            if (stored.owner != account) {
                return refusal(403, 106);
            }
        }
        return backend.json(200, store(quiz, account, "1".equals(request.field("public")), stored));
    }

    /**
     * Stores a quiz of owner's: a new one (stored is null) gets an id and a slug, a replaced one
     * keeps them. Questions and answers keep their ids or get new ones and keep their localId;
     * type names become answerType_id codes and media names become paths under media/.
     */
    public JsonObject store(JsonObject quiz, BackendServer.Account owner, boolean isPublic, StoredQuiz stored) {
        if (stored == null) {
            stored = new StoredQuiz();
            quiz.addProperty("id", nextId());
            quiz.addProperty("slug", UUID.randomUUID().toString().substring(0, 8));
        } else {
            quiz.addProperty("slug", text(stored.quiz, "slug"));
        }
        quiz.addProperty("user_id", owner.id);
        quiz.addProperty("updated_at", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        quiz.addProperty("averageScoreFromAllRatings", "0");
        if (quiz.has("question")) {
            for (JsonElement element : quiz.getAsJsonArray("question")) {
                JsonObject question = element.getAsJsonObject();
                keepOrGiveId(question);
                int type = TYPES.indexOf(text(question, "answerType_id"));
                if (type >= 0) {
                    question.addProperty("answerType_id", String.valueOf(type));
                }
                mediaPath(question, "questionImagePath");
                mediaPath(question, "questionAudioPath");
                if (question.has("answers")) {
                    for (JsonElement answerElement : question.getAsJsonArray("answers")) {
                        JsonObject answer = answerElement.getAsJsonObject();
                        keepOrGiveId(answer);
                        if ("1".equals(text(answer, "type"))) {
                            mediaPath(answer, "answerTitle");
                        }
                    }
                }
            }
        }
        stored.quiz = quiz;
        stored.owner = owner;
        stored.isPublic = isPublic;
        quizzes.put(text(quiz, "id"), stored);
        return quiz;
    }

    /** An image or audio file {name, data in Base64}. */
    BackendServer.Reply uploadMedia(BackendServer.Request request) {
        if (request.account() == null) {
            return request.token() == null ? backend.error(401, "unauthenticated", "Unauthenticated.") : refusal(403, 105);
        }
        media.put(request.jsonString("name"), Base64.getMimeDecoder().decode(request.jsonString("data")));
        return backend.json(200, BackendServer.fields("name", request.jsonString("name")));
    }

    BackendServer.Reply file(BackendServer.Request request) {
        byte[] bytes = media.get(request.params.get("name"));
        if (bytes == null) {
            return backend.error(404, "not_found", "No such file.");
        }
        return new BackendServer.Reply(200, bytes, "application/octet-stream");
    }

    /**
     * Stores the user's scores for a quiz (a score already sent, by uuid, is kept once) and answers
     * with all of the user's scores for it, each with its id and its question scores' ids.
     */
    BackendServer.Reply scores(BackendServer.Request request) {
        BackendServer.Account account = request.account();
        if (account == null) {
            return request.token() == null ? backend.error(401, "unauthenticated", "Unauthenticated.") : refusal(403, 105);
        }
        JsonObject body = request.json();
        String quizId = text(body, "quiz_id");
        if (quizId == null || !quizzes.containsKey(quizId)) {
            return refusal(404, 104);
        }
        if (body.has("highscores")) {
            for (JsonElement element : body.getAsJsonArray("highscores")) {
                JsonObject sent = element.getAsJsonObject();
                if (findScore(account, text(sent, "uuid")) != null) {
                    continue;
                }
                JsonObject score = new JsonObject();
                score.addProperty("id", nextId());
                score.addProperty("user_id", account.id);
                score.addProperty("quiz_id", quizId);
                for (String name : new String[]{"number_correct", "number_wrong", "percentage", "question_count", "uuid", "created_at"}) {
                    score.add(name, sent.get(name));
                }
                JsonArray questionScores = new JsonArray();
                if (sent.has("question_scores")) {
                    for (JsonElement each : sent.getAsJsonArray("question_scores")) {
                        JsonObject questionScore = new JsonObject();
                        questionScore.addProperty("id", nextId());
                        for (String name : new String[]{"question_id", "result", "created_at", "uuid"}) {
                            questionScore.add(name, each.getAsJsonObject().get(name));
                        }
                        questionScores.add(questionScore);
                    }
                }
                score.add("question_scores", questionScores);
                scores.add(score);
            }
        }
        JsonArray reply = new JsonArray();
        for (JsonObject score : scores) {
            if (account.id.equals(text(score, "user_id")) && quizId.equals(text(score, "quiz_id"))) {
                reply.add(score);
            }
        }
        return backend.json(200, reply);
    }

    private JsonObject findScore(BackendServer.Account account, String uuid) {
        for (JsonObject score : scores) {
            if (account.id.equals(text(score, "user_id")) && uuid != null && uuid.equals(text(score, "uuid"))) {
                return score;
            }
        }
        return null;
    }

    private void keepOrGiveId(JsonObject object) {
        if (text(object, "id") == null) {
            object.addProperty("id", nextId());
        }
    }

    /** A bare media name becomes its path on this server. */
    private static void mediaPath(JsonObject object, String name) {
        String value = text(object, name);
        if (value != null && !value.contains("/")) {
            object.addProperty(name, "media/" + value);
        }
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }

    private String nextId() {
        return String.valueOf(++lastId);
    }

    private BackendServer.Reply refusal(int status, int code) {
        return backend.json(status, BackendServer.fields("error", "refused", "error_code", code));
    }
}
