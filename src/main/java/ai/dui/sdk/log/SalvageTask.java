/*
 * Holds a salvage job's name, file path and the list given to the constructor, plus a mutable
 * description that stays null until setDescription is called.
 */
package ai.dui.sdk.log;

import java.util.ArrayList;
import java.util.List;

public class SalvageTask {

    public final String filePath;
    public final String name;
    public String description;
    public final ArrayList task;

    public SalvageTask(String name, String filePath, ArrayList task) {
        this.filePath = filePath;
        this.name = name;
        this.task = task;
    }

    public String getDescription() {
        return description;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the stored raw ArrayList itself, viewed as List<Integer>, so callers share it and
     * can change it.
     */
    public List<Integer> getTask() {
        return task;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
