package unnamed;

import android.content.ContentResolver;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import androidx.documentfile.provider.DocumentFile;

import com.talviro.util.Optional;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Lists the line numbers where game header blocks start. The index file holds the document length
 * as a long, then one long per entry.
 */
public final class GameIndex {
    public final ContentResolver resolver;
    public final DocumentFile document;
    public final File indexDir;
    public ArrayList lineOffsets = new ArrayList();
    public String encoding = "CP1252";
    public long length = 0L;

    public GameIndex(ContentResolver resolver, DocumentFile document, File indexDir) {
        this.resolver = resolver;
        this.document = document;
        this.indexDir = indexDir;
    }

    /**
     * creates a list of the line numbers of game headers within the file and writes it to the index file
     */
    public final void buildIndex(File target) throws IOException {
        Log.d("yr", "creating game index");
        long start = System.currentTimeMillis();
        this.lineOffsets = new ArrayList();
        boolean headerFound = false;

        try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(document.getUri(), "r")) {
            if (pfd == null) {
                throw new IOException("unable to get parcel file descriptor from " + document.getUri());
            }

            try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
                 BomInputStream bis = new BomInputStream(fis)) {
                // detect encoding
                this.encoding = (String) AndroidHelpers.detectEncodingAndRead(bis, this.encoding).first;

                Log.d("yr", "file encoding of <" + document.getUri().getPath() + "> is " + this.encoding);

                this.length = FragmentUtils.getFileLength(resolver, document);
                Log.i("yr", "file length of <" + document.getUri().getPath() + "> is " + this.length);

                // read document
                InputStreamReader isr = new InputStreamReader(bis, this.encoding);
                LineNumberReader lnr = new LineNumberReader(isr);

                // This is the zero-based number of the line about to be read, taken before
                // readLine advances.
                long offset = lnr.getLineNumber();
                String line = lnr.readLine();

                while (line != null) {
                    line = line.trim();

                    // Header lines look like [Tag "value"]. Only the first line of a run of
                    // headers is recorded, so each game adds one entry. Example: headers on lines
                    // 0-6 and 12-18 give 0 and 12.
                    if (line.startsWith("[") && line.endsWith("\"]")) {
                        if (!headerFound) {
                            this.lineOffsets.add(offset);
                            headerFound = true;
                        }
                    } else if (headerFound) {
                        headerFound = false;
                    }

                    offset = lnr.getLineNumber();
                    line = lnr.readLine();
                }

                // The index is written inside the try block. Write errors are logged in writeIndex
                // and never reach the caller.
                writeIndex(target);
                lnr.close();
            }
        } catch (IOException | SecurityException | IllegalArgumentException | IllegalStateException e) {
            // Every listed failure reaches the caller as an IOException, with the cause kept.
            throw new IOException("error creating game index\n" + e.getLocalizedMessage(), e);
        }

        long time = System.currentTimeMillis() - start;
        Log.d("yr", "creating game index took " + time + "ms");
    }

    /**
     * @return false if the index file does not exist; otherwise true if and only if the index is out of date.
     * It is out of date if it was modified before the document was last modified, or if the byte-length of the
     * document is not exactly the same as the length stored in the game index. Returns true if there is no
     * index file for the current document.
     */
    public final boolean isIndexStale() {
        Optional indexFile = this.indexFile();

        // With no document path there is no index file, and the index counts as stale.
        if (indexFile.isPresent()) {
            if (!((File) indexFile.get()).exists()) {
                return false;
            }

            // Stays -1 when the index file cannot be read.
            long storedLength = -1L;

            try {
                storedLength = this.readIndexLength((File) indexFile.get());
            } catch (IOException ignored) {
            }

            long indexFileModifiedOn = ((File) indexFile.get()).lastModified();

            // The index is current only when it is not older than the document and the stored
            // length matches the current length.
            if (indexFileModifiedOn >= this.document.lastModified()) {
                if (FragmentUtils.getFileLength(this.resolver, this.document) == storedLength) {
                    return false;
                }
            }
        }

        Log.d("yr", "the document the index refers to has changed");
        return true;
    }

    /**
     * @param i the index in the index array
     */
    public final int getLineOffset(int i) {
        // Narrows a long to int. Throws IndexOutOfBoundsException when i is outside lineOffsets.
        return ((Long) this.lineOffsets.get(i)).intValue();
    }

    /**
     * @return the index file to be used for the current document, located below the index directory
     */
    public final Optional indexFile() {
        String path = this.document.getUri().getPath();
        if (path != null) {
            File gameFile = new File(path);
            String name = gameFile.getName();
            File absoluteGameFile = gameFile.getAbsoluteFile();
            String newParentName;
            String indexFileName;

            if (absoluteGameFile.getParent() != null) {
                // Colons are removed so the parent path can be nested under indexDir. Example:
                // /sdcard/games/a.pgn gives indexDir/sdcard/games/v2_a.idx.
                newParentName = absoluteGameFile.getParent().replaceAll(":", "");
            } else {
                // The parent is null only for a root path.
                newParentName = gameFile.getAbsolutePath();
            }

            if (name.lastIndexOf(".") >= 0) {
                // Only the last extension is dropped: "x.v1.pgn" gives "v2_x.v1.idx", and "notes"
                // gives "v2_notes.idx".
                indexFileName = "v2_" + name.substring(0, name.lastIndexOf(".")) + ".idx";
            } else {
                indexFileName = SerializationUtils.concatThreeStrings("v2_", name, ".idx");
            }

            File subIndexDir = new File(this.indexDir, newParentName);
            File indexFile = new File(subIndexDir, indexFileName);
            return new Optional(indexFile);
        }
        return Optional.EMPTY;
    }

    /**
     * @param file the index file to read from
     * @return the length that the index file thinks the game file is
     * @throws IOException I/O Error
     */
    public final long readIndexLength(File file) throws IOException {
        try (DataInputStream dis = new DataInputStream(new BufferedInputStream(new FileInputStream(file)))) {
            // An empty index file reads as length 0 instead of throwing EOFException.
            return dis.available() <= 0 ? 0L : dis.readLong();
        } catch (IOException ex) {
            // A read failure also discards any loaded offsets.
            this.lineOffsets = new ArrayList();
            throw new IOException("Error reading index file", ex);
        }
    }

    /**
     * writes the index
     *
     * @param target the index file
     */
    public final void writeIndex(File target) {
        Log.d("yr", "save game index");

        DataOutputStream dos = null;

        try {
            File targetDir = new File(target.getParent());
            targetDir.mkdirs();
            dos = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(target)));
            dos.writeLong(this.length);

            Iterator iterator = this.lineOffsets.iterator();

            while (iterator.hasNext()) {
                Object lineOffset = iterator.next();
                dos.writeLong((Long) lineOffset);
            }
        } catch (IOException e) {
            Log.e("yr", "Error saving index file", e);
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ignored) {
                }
            }

        }

        // Sets the timestamp 3000 ms ahead, so isIndexStale finds the index not older than the
        // document.
        target.setLastModified(System.currentTimeMillis() + 3000L);
    }
}
