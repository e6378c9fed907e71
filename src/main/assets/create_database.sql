-- The columns stand in the order DatabaseHelper reads them by index.
CREATE TABLE categories (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    ordinal INTEGER
);

CREATE TABLE question_sets (
    _id INTEGER PRIMARY KEY,
    name TEXT,
    description TEXT,
    date_from INTEGER,
    date_to INTEGER,
    photo_id TEXT,
    has_large_photo INTEGER,
    show_date INTEGER,
    category_id INTEGER,
    notification_shown INTEGER,
    visible INTEGER,
    mode INTEGER,
    number_of_normal_takes INTEGER,
    number_of_improve_takes INTEGER
);

CREATE TABLE questions (
    _id INTEGER PRIMARY KEY,
    content TEXT,
    photo_id TEXT,
    question_set_id INTEGER,
    answered_last_time INTEGER,
    answered_last_time_in_random INTEGER,
    answered_first_time INTEGER,
    answered_correctly_last_time INTEGER,
    answered_correctly_last_time_in_random INTEGER,
    answered_correctly_first_time INTEGER,
    times_correctly_answered INTEGER,
    times_incorrectly_answered INTEGER
);

CREATE TABLE answers (
    _id INTEGER PRIMARY KEY,
    content TEXT,
    correct INTEGER,
    question_id INTEGER
);
