-- The guide catalogue that LegatoGuide writes: the JavaScript creates it, as here, and reads it.
-- search_state's one row holds the title epoch and the window that airings cover.
CREATE TABLE providers (pid INTEGER PRIMARY KEY, provider_id TEXT UNIQUE, max_programme_ms INTEGER DEFAULT 0, guide_run INTEGER DEFAULT 0);
CREATE TABLE guides (gid INTEGER PRIMARY KEY, pid INTEGER, guide_id TEXT, UNIQUE (pid, guide_id));
CREATE TABLE titles (tid INTEGER PRIMARY KEY, title TEXT UNIQUE, search_title TEXT);
CREATE TABLE programmes (gid INTEGER, start INTEGER, stop INTEGER, title TEXT, description TEXT, episode TEXT, category TEXT, is_new INTEGER, tid INTEGER, run INTEGER, PRIMARY KEY (gid, start));
CREATE INDEX programmes_window ON programmes (gid, start);
CREATE TABLE airings (start INTEGER, gid INTEGER, stop INTEGER, tid INTEGER, PRIMARY KEY (start, gid));
CREATE TABLE search_state (title_epoch INTEGER, airings_from INTEGER, airings_until INTEGER);
INSERT INTO search_state VALUES (0, 0, 0);
