INSERT INTO bless (book, chapter, verse, sent) VALUES (20, 1, '2', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (200, 3, '4', 0);
INSERT INTO bless (book, chapter, verse, sent) VALUES (470, 2, '1', 0);
