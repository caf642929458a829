#!/usr/bin/env python3
"""Build src/main/assets/bible.db and bless.sql (placeholder texts only)."""
import os, sqlite3

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), "..")
ASSETS = os.path.join(ROOT, "src", "main", "assets")
BOOKS = ("Genèse|Exode|Lévitique|Nombres|Deutéronome|Josué|Juges|Ruth|"
         "1 Samuel|2 Samuel|1 Rois|2 Rois|1 Chroniques|2 Chroniques|Esdras|"
         "Néhémie|Esther|Job|Psaumes|Proverbes|Ecclésiaste|"
         "Cantique des cantiques|Ésaïe|Jérémie|Lamentations|Ézéchiel|Daniel|"
         "Osée|Joël|Amos|Abdias|Jonas|Michée|Nahum|Habakuk|Sophonie|Aggée|"
         "Zacharie|Malachie|Matthieu|Marc|Luc|Jean|Actes|Romains|"
         "1 Corinthiens|2 Corinthiens|Galates|Éphésiens|Philippiens|"
         "Colossiens|1 Thessaloniciens|2 Thessaloniciens|1 Timothée|"
         "2 Timothée|Tite|Philémon|Hébreux|Jacques|1 Pierre|2 Pierre|1 Jean|"
         "2 Jean|3 Jean|Jude|Apocalypse").split("|")
WORDS = ["commencement", "lumière", "eaux", "terre", "paix"]

SCHEMA = """
CREATE TABLE android_metadata (locale TEXT);
CREATE TABLE libros (_id INTEGER PRIMARY KEY, book_number INTEGER, nombre TEXT);
CREATE TABLE versiculos (_id INTEGER PRIMARY KEY, numero INT, capitulo INT,
  libro INT, texto TEXT, bis INT DEFAULT 0, mark INT DEFAULT 0);
CREATE TABLE comentarios (book_number INT, chapter_number_from INT,
  verse_number_from INT, text TEXT);
CREATE TABLE cabezales (_id INTEGER PRIMARY KEY AUTOINCREMENT, book_number int(11) NOT NULL, chapter int(11) NOT NULL, verse int(11) NOT NULL, subheading text NOT NULL);
CREATE TABLE notas (_id INTEGER PRIMARY KEY, book_number INT, chapter INT,
  verse INT, text TEXT, date TEXT);
CREATE TABLE bless (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT UNIQUE, book int(11) NOT NULL, chapter int(11) NOT NULL, verse TEXT NOT NULL, sent int(4) NOT NULL);
"""


def main():
    os.makedirs(ASSETS, exist_ok=True)
    path = os.path.join(ASSETS, "bible.db")
    if os.path.exists(path):
        os.remove(path)
    db = sqlite3.connect(path)
    db.execute("PRAGMA journal_mode=DELETE")
    db.executescript(SCHEMA)
    db.execute("INSERT INTO android_metadata VALUES ('fr_FR')")
    db.executemany("INSERT INTO libros VALUES (?, ?, ?)",
                   [(i, 10 * i, n) for i, n in enumerate(BOOKS, 1)])
    rows = [(v, c, b, "%s %d:%d, texte d'exemple : %s" % (n, c, v, WORDS[v - 1]))
            for b, n in enumerate(BOOKS, 1)
            for c in range(1, 4) for v in range(1, 6)]
    db.executemany("INSERT INTO versiculos (numero, capitulo, libro, texto,"
                   " bis, mark) VALUES (?, ?, ?, ?, 0, 0)", rows)
    db.executemany("INSERT INTO comentarios VALUES (?, ?, ?, ?)", [
        (10, 1, 1, "Commentaire d'exemple sur Genèse 1:1"),
        (10, 1, 2, "Commentaire d'exemple sur Genèse 1:2"),
        (400, 1, 1, "Commentaire d'exemple sur Matthieu 1:1")])
    db.executemany("INSERT INTO cabezales (book_number, chapter, verse,"
                   " subheading) VALUES (?, ?, ?, ?)", [
        (10, 1, 1, "La création (titre d'exemple)"),
        (10, 2, 1, "Le jardin (titre d'exemple)"),
        (400, 1, 1, "Les origines (titre d'exemple)")])
    db.executemany("INSERT INTO bless (book, chapter, verse, sent)"
                   " VALUES (?, ?, ?, 0)", [(10, 1, "1"), (190, 2, "3"),
                   (230, 3, "5"), (430, 1, "4"), (450, 2, "2")])
    db.commit()
    db.execute("VACUUM")
    db.close()
    with open(os.path.join(ASSETS, "bless.sql"), "w", encoding="utf-8",
              newline="\n") as f:
        for b, c, v in [(20, 1, 2), (200, 3, 4), (470, 2, 1)]:
            f.write("INSERT INTO bless (book, chapter, verse, sent) "
                    "VALUES (%d, %d, '%d', 0);\n" % (b, c, v))


if __name__ == "__main__":
    main()
