/*
 * Turns a JSON data file into an ItemCatalog in fixed stages. read decodes the whole file, checks
 * its version and then fills the catalog's properties, builds the items keyed by id, turns each
 * record into an AnswerSet added to the catalog's answer filter, and finally computes significance
 * for every Question. Each stage must follow the previous one, because records are resolved
 * against the item map and significance needs all records. Between stages, step posts progress and
 * may end reading early with a partly filled catalog. The small helpers convert absent or
 * malformed JSON values into MissingDataException or InvalidDataException, prefixed with where the
 * value was found.
 */
package SourceFile;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.ProgressMonitor;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONException;
import com.github.openjson.JSONObject;

/**
 * Reads a .destil data file (JSON) into a catalog with its items, records and comparison values.
 * The file holds "version", the catalog's properties, "items" in questionnaire order and
 * "records", one object per returned questionnaire that maps item ids to answers (0-based answer
 * indices, a list of them for multiple choice, a string for free text; absent or null = no
 * answer).
 */
public final class DataReader {
    /** The newest file version this reader understands. */
    public static final int MAX_VERSION = 1;

    /**
     * Entry k is the note shown once k stages are done; read also calls step with 4, which shows
     * an empty note.
     */
    private static final String[] STEPS = {"Datei lesen", "Fragen", "Antworten", "Vergleichswerte"};

    private DataReader() {
    }

    /**
     * The number of progress steps read reports, 1 to getStepCount().
     */
    public static int getStepCount() {
        return STEPS.length;
    }

    /**
     * Reads the file. A file newer than MAX_VERSION throws VersionException before anything is
     * built. When the monitor is cancelled the catalog read so far is returned.
     *
     * @param monitor shows the steps; may be null
     */
    public static ItemCatalog read(File file, ProgressMonitor monitor)
            throws IOException, VersionException, DataException {
        // The whole file is held in memory and always decoded as UTF-8, whatever the platform
        // default charset is.
        String content = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JSONObject root;
        try {
            root = new JSONObject(content);
        } catch (JSONException e) {
            // Keeps the parser message up to "at character N" and drops anything after " of "; the
            // (?s) flag lets the cut also cover line breaks.
            throw new InvalidDataException("Die Datei " + file.getName() + " ist keine gültige JSON-Datei: "
                    + e.getMessage().replaceFirst("(?s)(at character \\d+) of .*", "$1"), e);
        }
        // Tested separately so that a missing version gets its own message rather than the generic
        // one from integer.
        if (!root.has("version")) {
            throw new MissingDataException("Die Datei " + file.getName() + " hat keine Versionsangabe (\"version\")");
        }
        int version = integer(root, "version", "Datei");
        // Only versions above MAX_VERSION are rejected, so 2 throws, while 0 or a negative version
        // passes.
        if (version > MAX_VERSION) {
            throw new VersionException(version, MAX_VERSION);
        }
        ItemCatalog catalog = new ItemCatalog();
        // Step 0 comes before any catalog data is read, so cancelling here returns an empty
        // catalog.
        if (step(monitor, 0)) {
            return catalog;
        }
        // JSONExceptions raised while reading elements are wrapped with the file name;
        // DataExceptions from the helpers propagate unchanged.
        try {
            readCatalog(root, catalog);
            if (step(monitor, 1)) {
                return catalog;
            }
            // The id map is kept for readRecords, which looks up each record key in it.
            Map<Integer, QuestionItem> items = readItems(root, catalog);
            if (step(monitor, 2)) {
                return catalog;
            }
            readRecords(root, catalog, items);
            if (step(monitor, 3)) {
                return catalog;
            }
            // Runs only after every record is in the answer filter; if the user cancels at step 3,
            // the returned catalog has no computed significance.
            for (QuestionItem item : items.values()) {
                if (item instanceof Question) {
                    ((Question) item).computeSignificance(catalog.getAnswerFilter());
                }
            }
            // The result of this last step is ignored, because nothing is left to skip.
            step(monitor, 4);
        } catch (JSONException e) {
            throw new InvalidDataException("Fehlerhafter Eintrag in " + file.getName() + ": " + e.getMessage(), e);
        }
        return catalog;
    }

    /**
     * Reports that k steps are done and names the next one; returns whether the user cancelled.
     */
    private static boolean step(ProgressMonitor monitor, int k) {
        if (monitor == null) {
            return false;
        }
        String note = k < STEPS.length ? STEPS[k] : "";
        // Monitor changes are queued onto the event dispatch thread, while isCanceled is queried
        // at once on the calling thread.
        EventQueue.invokeLater(() -> {
            monitor.setNote(note);
            monitor.setProgress(k);
        });
        return monitor.isCanceled();
    }

    /**
     * Absent keys fall back to defaults: empty texts, weight 1, position 0, and null for type,
     * code and language.
     */
    private static void readCatalog(JSONObject root, ItemCatalog catalog) throws DataException {
        catalog.setTitle(root.optString("title", ""));
        catalog.setDescription(root.optString("description", ""));
        catalog.setSubject(root.optString("subject", ""));
        catalog.setType(root.optString("type", null));
        catalog.setCode(root.optString("code", null));
        catalog.setLanguage(root.optString("language", null));
        catalog.setLocked(root.optBoolean("locked", false));
        catalog.setWeight(root.optInt("weight", 1));
        catalog.setPosition(root.optInt("position", 0));
        catalog.setActive(root.optBoolean("active", false));
        catalog.setMinValue(root.optInt("minValue", 0));
        catalog.setMaxValue(root.optInt("maxValue", 0));
        catalog.setScaleStep(root.optInt("scaleStep", 0));
        // Semester and year are static on ItemCatalog and are set only when the file has them, so
        // otherwise the previous values stay.
        if (root.has("semester")) {
            ItemCatalog.setCurrentSemester(root.optString("semester", ""));
        }
        if (root.has("year")) {
            ItemCatalog.setCurrentYear(root.optString("year", ""));
        }
    }

    private static Map<Integer, QuestionItem> readItems(JSONObject root, ItemCatalog catalog) throws DataException {
        JSONArray array = root.optJSONArray("items");
        if (array == null) {
            throw new MissingDataException("Die Datei enthält keine Liste \"items\"");
        }
        List<QuestionItem> list = new ArrayList<>();
        Map<Integer, QuestionItem> items = new LinkedHashMap<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            String where = "Element " + (i + 1);
            // A missing id is reported by position, for example "Element 3"; later messages use
            // the id itself.
            int id = integer(json, "id", where);
            where = "Element " + id;
            // Duplicate ids are rejected because the map would keep only one of them, and record
            // keys could not tell them apart.
            if (items.containsKey(id)) {
                throw new InvalidDataException(where + ": die id kommt mehrfach vor");
            }
            String kind = json.optString("kind", "");
            String text = json.optString("text", "");
            QuestionItem item;
            switch (kind) {
                case "heading":
                    // Only level 1 gives a first-level heading; any other level, such as 0 or 3,
                    // gives the second level.
                    item = new Heading(id, text, json.optInt("level", 1) == 1
                            ? HeadingLevel.FIRST_LEVEL_HEADING : HeadingLevel.SECOND_LEVEL_HEADING);
                    break;
                case "text":
                    item = new TextItem(id, text);
                    break;
                case "freetext":
                    item = new TextQuestion(id, text, json.optString("description", ""));
                    break;
                case "question":
                    item = readQuestion(json, id, text, where);
                    break;
                // A missing kind reads as "" and ends up here as unknown.
                default:
                    throw new InvalidDataException(where + ": unbekannte Art \"" + kind + "\"");
            }
            // The map and the list both keep file order; the list becomes the catalog's questions.
            items.put(id, item);
            list.add(item);
        }
        catalog.setQuestions(list);
        return items;
    }

    private static Question readQuestion(JSONObject json, int id, String text, String where) throws DataException {
        QuestionType type;
        try {
            // The type must spell a QuestionType constant exactly, such as "NUMERIC_QUESTION"; a
            // missing type becomes "" and is rejected.
            type = QuestionType.valueOf(json.optString("type", ""));
        } catch (IllegalArgumentException e) {
            throw new InvalidDataException(where + ": unbekannter Fragetyp \"" + json.optString("type", "") + "\"");
        }
        int decimals = json.optInt("decimals", 0);
        int min = json.optInt("min", 0);
        int max = json.optInt("max", 0);
        String dateFormat = json.optString("dateFormat", "TT.MM.JJJJ");
        LocalDate minDate = null;
        LocalDate maxDate = null;
        List<String> answers;
        List<Integer> values = new ArrayList<>();
        // Numeric questions take their values from min to max, so min 1 and max 5 give the values
        // 1, 2, 3, 4, 5.
        if (type == QuestionType.NUMERIC_QUESTION) {
            if (max < min) {
                throw new InvalidDataException(where + ": max ist kleiner als min");
            }
            answers = Question.numericAnswers(min, max, decimals);
            for (int v = min; v <= max; v++) {
                values.add(v);
            }
        } else if (type == QuestionType.DATE_QUESTION) {
            // Date questions need both bounds; their values are the positions 0 to
            // answers.size()-1 of the generated answers.
            minDate = date(json, "minDate", where);
            maxDate = date(json, "maxDate", where);
            if (maxDate.isBefore(minDate)) {
                throw new InvalidDataException(where + ": maxDate liegt vor minDate");
            }
            answers = Question.dateAnswers(dateFormat, minDate, maxDate);
            for (int v = 0; v < answers.size(); v++) {
                values.add(v);
            }
        } else {
            answers = strings(json, "answers");
            if (answers == null || answers.isEmpty()) {
                throw new MissingDataException(where + ": die Frage hat keine Antworten (\"answers\")");
            }
            // Without "values", three answers get the values 1, 2 and 3; with "values", there must
            // be exactly one per answer.
            List<Integer> given = integers(json.optJSONArray("values"), where);
            if (given == null) {
                for (int v = 1; v <= answers.size(); v++) {
                    values.add(v);
                }
            } else if (given.size() != answers.size()) {
                throw new InvalidDataException(where + ": " + given.size() + " Werte für " + answers.size() + " Antworten");
            } else {
                values = given;
            }
        }
        Question question = new Question(id, type, text, json.optString("description", ""), answers, values);
        question.setLabel(json.optString("label", ""));
        List<String> labels = strings(json, "answerLabels");
        if (labels != null) {
            if (labels.size() != answers.size()) {
                throw new InvalidDataException(where + ": " + labels.size() + " Antwortkürzel für "
                        + answers.size() + " Antworten");
            }
            question.setAnswerLabels(labels);
        }
        // The text is prefixed, so "X" looks up OPTIMUM_X, and a missing optimum becomes
        // OPTIMUM_UNDEFINED.
        String optimum = json.optString("optimum", "UNDEFINED");
        try {
            question.setOptimumType(OptimumType.valueOf("OPTIMUM_" + optimum));
        } catch (IllegalArgumentException e) {
            throw new InvalidDataException(where + ": unbekanntes Optimum \"" + optimum + "\"");
        }
        question.setDescending(json.optBoolean("descending", false));
        question.setNumberFormat(json.optString("unit", ""), decimals, min, max, json.optDouble("weight", 1));
        // minDate and maxDate stay null for anything but date questions.
        question.setDateRange(dateFormat, minDate, maxDate);
        question.setDateValue(json.optString("date", null));
        JSONObject comparison = json.optJSONObject("comparison");
        if (comparison != null) {
            // Comparison counts are optional, but when given there must be one count per answer.
            List<Integer> counts = integers(comparison.optJSONArray("counts"), where);
            if (counts == null || counts.size() != answers.size()) {
                throw new InvalidDataException(where + ": die Vergleichswerte brauchen " + answers.size()
                        + " Anzahlen (\"comparison\": {\"counts\": […]})");
            }
            question.setComparisonCounts(counts);
        }
        return question;
    }

    /**
     * items in questionnaire order, keyed by id.
     */
    private static void readRecords(JSONObject root, ItemCatalog catalog, Map<Integer, QuestionItem> items)
            throws DataException {
        JSONArray array = root.optJSONArray("records");
        if (array == null) {
            throw new MissingDataException("Die Datei enthält keine Liste \"records\"");
        }
        for (int r = 0; r < array.length(); r++) {
            JSONObject json = array.getJSONObject(r);
            String where = "Datensatz " + (r + 1);
            // The first pass rejects, before any answer is built, any key that is not numeric or
            // names a heading, a text item or an unknown id.
            for (String key : json.keySet()) {
                QuestionItem item = null;
                try {
                    item = items.get(Integer.parseInt(key));
                } catch (NumberFormatException e) {
                    // reported below
                }
                if (!(item instanceof Question) && !(item instanceof TextQuestion)) {
                    throw new InvalidDataException(where + ": \"" + key + "\" ist keine Frage");
                }
            }
            AnswerSet record = new AnswerSet();
            // The second pass walks all items, so every question gets an entry even when the
            // record leaves it out.
            for (QuestionItem item : items.values()) {
                String key = String.valueOf(item.getId());
                // isNull is true both for an absent key and for an explicit null, so both mean "no
                // answer".
                Object value = json.isNull(key) ? null : json.get(key);
                if (item instanceof TextQuestion) {
                    // Any non-null value is stored through toString, so a number is also accepted
                    // as a free-text answer.
                    record.setTextAnswer((TextQuestion) item, value == null ? null : value.toString());
                } else if (item instanceof Question) {
                    Question question = (Question) item;
                    if (question.isStacked()) {
                        // optJSONArray returns null for a non-array value, which triggers the
                        // error below; an absent answer gives an empty list.
                        List<Integer> answers = value == null ? new ArrayList<>()
                                : integers(json.optJSONArray(key), where + ", Frage " + key);
                        if (answers == null) {
                            throw new InvalidDataException(where + ", Frage " + key
                                    + ": Mehrfachauswahl braucht eine Liste von Antworten");
                        }
                        for (int answer : answers) {
                            checkAnswer(question, answer, where);
                        }
                        record.setMultipleAnswers(question, answers);
                    } else {
                        // A single answer must be an integer; anything else fails inside integer
                        // with the record's position.
                        Integer answer = value == null ? null : integer(json, key, where);
                        if (answer != null) {
                            checkAnswer(question, answer, where);
                        }
                        record.setSingleAnswer(question, answer);
                    }
                }
            }
            // These records form the answer filter that computeSignificance receives at the end of
            // read.
            catalog.getAnswerFilter().addRecord(record);
        }
    }

    private static void checkAnswer(Question question, int answer, String where) throws InvalidDataException {
        // Answers are 0-based: with 5 answers, 0 to 4 pass and 5 is rejected.
        if (answer < 0 || answer >= question.getAnswerCount()) {
            throw new InvalidDataException(where + ", Frage " + question.getId() + ": Antwort " + answer
                    + " gibt es nicht (0 bis " + (question.getAnswerCount() - 1) + ")");
        }
    }

    private static int integer(JSONObject json, String key, String where) throws DataException {
        // A key that is present but set to null is treated as missing, not as malformed.
        if (!json.has(key) || json.isNull(key)) {
            throw new MissingDataException(where + ": \"" + key + "\" fehlt");
        }
        try {
            return json.getInt(key);
        } catch (JSONException e) {
            throw new InvalidDataException(where + ": \"" + key + "\" ist keine ganze Zahl", e);
        }
    }

    private static LocalDate date(JSONObject json, String key, String where) throws DataException {
        if (!json.has(key)) {
            throw new MissingDataException(where + ": \"" + key + "\" fehlt");
        }
        try {
            // LocalDate.parse expects ISO form, for example 2015-12-31; a format like 31.12.2015
            // fails here.
            return LocalDate.parse(json.getString(key));
        } catch (DateTimeParseException e) {
            throw new InvalidDataException(where + ": \"" + key + "\" ist kein Datum der Form 2015-12-31", e);
        }
    }

    private static List<String> strings(JSONObject json, String key) {
        JSONArray array = json.optJSONArray(key);
        if (array == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            result.add(array.getString(i));
        }
        return result;
    }

    /**
     * Returns null for an absent array, so callers can tell "not given" apart from an empty list.
     */
    private static List<Integer> integers(JSONArray array, String where) throws DataException {
        if (array == null) {
            return null;
        }
        List<Integer> result = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            try {
                result.add(array.getInt(i));
            } catch (JSONException e) {
                // The message quotes the offending element, for example "a" in [1, "a"].
                throw new InvalidDataException(where + ": \"" + array.opt(i) + "\" ist keine ganze Zahl", e);
            }
        }
        return result;
    }
}
