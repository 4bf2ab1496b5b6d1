// Stand-in for Forge's ForgeConfigSpec: boolean values under tables, with comments. The host loads
// them from a TOML file (missing values keep their default), and save() writes them back to it.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds only boolean values under tables. load reads the TOML file, uses each default where a
 * value is absent or not a boolean, and then rewrites the file with its comments. Before load, get
 * returns the default here, whereas Forge throws IllegalStateException.
 */
public class ForgeConfigSpec {
    private final List<BooleanValue> values;
    private final Map<List<String>, String> comments;
    private CommentedFileConfig file;

    private ForgeConfigSpec(List<BooleanValue> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
    }

    public void load(Path path) throws IOException {
        Files.createDirectories(path.getParent());
        file = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().build();
        file.load();
        for (BooleanValue v : values) v.value = file.get(v.path) instanceof Boolean b ? b : v.defaultValue;
        save();
    }

    public void save() {
        if (file == null) return;
        comments.forEach(file::setComment);
        for (BooleanValue v : values) file.set(v.path, v.value);
        file.save();
    }

    public static class BooleanValue {
        private final List<String> path;
        private final boolean defaultValue;
        private boolean value;

        private BooleanValue(List<String> path, boolean defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public Boolean get() { return value; }

        public void set(Boolean value) { this.value = value; }
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<BooleanValue> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        /** The comment goes on the next table or value. */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            takeComment(path);
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            List<String> valuePath = new ArrayList<>(path);
            valuePath.add(name);
            takeComment(valuePath);
            BooleanValue value = new BooleanValue(valuePath, defaultValue);
            values.add(value);
            return value;
        }

        private void takeComment(List<String> at) {
            if (comment != null) comments.put(List.copyOf(at), comment);
            comment = null;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(values, comments);
        }
    }
}
