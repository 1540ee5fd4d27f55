package org.scid.database;

import com.talviro.database.masters.MastersProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the provider of Scid on the go (a third party's app; authority org.scid.database.scidprovider), which
 * cannot be had. Not in the app's manifest: tests register it with Robolectric.setupContentProvider. It cannot read
 * Scid's binary .si4 format: the games of the database /path/name.si4 are those of the PGN export beside it,
 * /path/name.pgn. Queries as the app makes them: content://org.scid.database.scidprovider/games with the database path
 * without extension as selection lists the games (columns as MastersProvider); .../games/<number> with a selection
 * ending in the database's name without extension returns that game's pgn, result, white, black (of the database
 * listed last).
 */
public class ScidProvider extends MastersProvider {
    private String database = "";

    @Override
    protected List<Game> games(String selection) throws IOException {
        if (selection.startsWith("/"))
            database = selection;
        else if (!selection.endsWith(new File(database).getName()))
            throw new IOException("database " + selection + " not opened");
        return parse(read(new FileInputStream(database + ".pgn")));
    }
}
