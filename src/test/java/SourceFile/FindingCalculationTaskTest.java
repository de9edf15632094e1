package SourceFile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The findings computed on the sample data.
 */
class FindingCalculationTaskTest {

	@Test
	void findsEveryKindTheSampleSupportsAndARerunDoesNotDoubleThem() throws Exception {
		ItemCatalog catalog = Sample.load();
		FindingCollector collector = new FindingCollector(catalog);
		collector.createTask().execute();
		List<Analysis> findings = new ArrayList<>(collector.findings);

		assertTrue(collector.calculated);
		assertTrue(findings.stream().anyMatch(f -> f instanceof SingleQuestionFinding
				&& f.getTitle().equals("Besonders gut")));
		// The sample has comparison values, so the deviations from the comparison group count too.
		assertTrue(findings.stream().anyMatch(f -> f instanceof SingleQuestionFinding
				&& f.getTitle().startsWith("Deutlich ")));
		assertTrue(findings.stream().anyMatch(f -> f instanceof OneGroupFinding
				&& f.getName().contains("Welchen Studiengang belegen Sie?")));
		assertTrue(findings.stream().anyMatch(f -> f instanceof TwoGroupComparisonFinding));
		// Satisfaction and clarity were made to correlate in the sample.
		assertTrue(findings.stream().anyMatch(f -> f instanceof CorrelationAnalysis
				&& ((CorrelationAnalysis) f).getGroup().questionIterator().next().getLabel().equals("Zufriedenheit")
				&& f.getName().contains("Wie verständlich wurde der Stoff erklärt?")));
		for (int i = 1; i < findings.size(); i++) {
			assertTrue(findings.get(i - 1).getValue() <= findings.get(i).getValue());
		}

		collector.createTask().execute();
		assertEquals(findings.size(), collector.findings.size());
	}

	@Test
	void theBestQuestionsAreCutByTheQuestionnaireSizeNotThePosition() throws Exception {
		ItemCatalog catalog = Sample.load();
		catalog.setPosition(3);
		// The cut is a fifth of the sample's 11 items, which leaves its one well rated question.
		assertEquals(1, new FindingCollector(catalog).collectBestQuestions().size());
	}

	@Test
	void aNumericQuestionAnsweredAboveTheComparisonGroupIsHigher(@TempDir Path dir) throws Exception {
		JSONObject data = new JSONObject(Files.readString(Sample.FILE.toPath()));
		// The comparison group spent no more than an hour a week on question 9 (0 to 12 hours).
		data.getJSONArray("items").getJSONObject(8).put("comparison",
				new JSONObject().put("counts", new JSONArray(List.of(20, 20, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0))));
		File file = dir.resolve("aufwand.destil").toFile();
		Files.writeString(file.toPath(), data.toString());

		List<String> titles = new ArrayList<>();
		new FindingCollector(DataReader.read(file, null)).collectBestRatedFindings().forEach(f -> titles.add(f.getTitle()));
		assertTrue(titles.contains("Deutlich höher"), titles.toString());
	}
}
