/*
 * Document backed by a file path. Its name is the file's last path element, each openStream reads
 * straight from the file, and save copies the file's bytes to another path.
 */
package net.normelia.dsm.doc;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * A document read from a file. It has an absolute path, so large documents can be signed by the
 * streaming method, which writes beside the file.
 */
public class FileDoc extends Doc {

    private final File file;

    public FileDoc(String filePath) {
        // The file is not checked here; a missing file shows up only when openStream or save fails
        // with an IOException.
        this.file = new File(filePath);
        setName(file.getName());
    }

    /**
     * The caller must close the returned stream.
     */
    @Override
    public InputStream openStream() throws IOException {
        return new FileInputStream(file);
    }

    @Override
    public String getAbsolutePath() {
        return file.getAbsolutePath();
    }

    /**
     * Replaces any existing file at toFile.
     */
    @Override
    public void save(String toFile) throws IOException {
        // The copy goes file to file and does not pass through openStream.
        Files.copy(file.toPath(), new File(toFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }
}
