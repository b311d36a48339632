// Stand-in for the maid mod's GameContextRegister (plain stand-in written from the add-on's callers).
package com.github.tartaricacid.touhoulittlemaid.ai.agent.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The agent's context categories by id, each with its contexts. */
public class GameContextRegister {
    private static final Map<String, Category> CATEGORIES = new LinkedHashMap<>();

    public void registerCategory(String id, String description, boolean enabled) {
        CATEGORIES.put(id, new Category(id, description, enabled, new ArrayList<>()));
    }

    /** The category must have been registered first. */
    public void registerContext(String category, AbstractMaidContext context) {
        Category c = CATEGORIES.get(category);
        if (c == null) throw new IllegalArgumentException("Unknown context category " + category);
        c.contexts().add(context);
    }

    public static Map<String, Category> getCategories() {
        return Collections.unmodifiableMap(CATEGORIES);
    }

    public record Category(String id, String description, boolean enabled, List<AbstractMaidContext> contexts) {
    }
}
