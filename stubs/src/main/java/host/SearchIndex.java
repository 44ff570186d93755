// Stand-in for the host program's API (not the real host): the search index.
package host;

import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.plugins.index.api.FieldDescriptor;
import com.atlassian.confluence.search.ConfluenceIndexManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps, per content id, the field values the registered extractors give.
 */
public class SearchIndex implements ConfluenceIndexManager {
	private final List<Extractor2> extractors = new ArrayList<>();
	private final Map<Long, Map<String, List<String>>> fields = new HashMap<>();

	/** Registers a plug-in's extractor. */
	public void addExtractor(Extractor2 extractor) {
		extractors.add(extractor);
	}

	@Override
	public void index(ContentEntityObject content) {
		Map<String, List<String>> values = new TreeMap<>();
		for (Extractor2 extractor : extractors) {
			for (FieldDescriptor field : extractor.extractFields(content)) {
				values.computeIfAbsent(field.getName(), name -> new ArrayList<>()).add(field.getValue());
			}
		}
		fields.put(content.getId(), values);
	}

	/** The indexed fields of the content id, by name. */
	public Map<String, List<String>> getFields(long id) {
		return fields.getOrDefault(id, Map.of());
	}

	@Override
	public boolean isReIndexing() {
		return false;
	}
}
