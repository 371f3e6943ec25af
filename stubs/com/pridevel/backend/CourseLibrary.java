// Part of the stand-in for the app's own backend (see BackendServer): the online courses, whose
// lessons the app opens one at a time by slug. Everything is kept in memory.
package com.pridevel.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The course endpoints, added to a BackendServer by {@link #addTo}: a lesson with its blocks, found
 * by its slug among the lessons of the courses held.
 */
public class CourseLibrary {

    /** The courses held, each as the API shows it: name, copyright and lessons with their blocks. */
    public final List<JsonObject> courses = new ArrayList<>();

    public static CourseLibrary addTo(final BackendServer backend) {
        final CourseLibrary library = new CourseLibrary();
        backend.route("GET", "api/v4/lesson/{slug}", new BackendServer.Route() {
            public BackendServer.Reply handle(BackendServer.Request request) {
                return library.lesson(backend, request);
            }
        });
        return library;
    }

    /** Adds a course given as JSON text; returns it. */
    public JsonObject addCourse(String json) {
        JsonObject course = new Gson().fromJson(json, JsonObject.class);
        courses.add(course);
        return course;
    }

    /** The lesson with the slug, with its blocks; 404 when no course has it. */
    BackendServer.Reply lesson(BackendServer server, BackendServer.Request request) {
        if (request.token() == null) {
            return server.error(401, "unauthenticated", "Unauthenticated.");
        }
        String slug = request.params.get("slug");
        for (JsonObject course : courses) {
            JsonArray lessons = course.getAsJsonArray("lessons");
            for (int i = 0; lessons != null && i < lessons.size(); i++) {
                JsonElement slugElement = lessons.get(i).getAsJsonObject().get("slug");
                if (slugElement != null && slug.equals(slugElement.getAsString())) {
                    return server.json(200, lessons.get(i));
                }
            }
        }
        return server.error(404, "not_found", "No lesson has that slug.");
    }
}
