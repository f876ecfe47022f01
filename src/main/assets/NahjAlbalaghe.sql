-- Sample database of the app (built by DatabaseHelper.onCreate, one statement per ';' line end).
-- Texts are short sample phrases written for this project.
CREATE TABLE fasl (f_id INTEGER PRIMARY KEY, f_title TEXT, f_order INTEGER);
CREATE TABLE madah (m_id INTEGER PRIMARY KEY, m_title TEXT, m_file TEXT);
CREATE TABLE doa (d_id INTEGER PRIMARY KEY, d_title TEXT, d_shortTitke TEXT, d_translate INTEGER, d_translate_file TEXT, d_m1 INTEGER, d_file1 TEXT, d_m2 INTEGER, d_file2 TEXT, d_m3 INTEGER, d_file3 TEXT, d_m4 INTEGER, d_file4 TEXT, d_m6 INTEGER, d_file6 TEXT, d_m7 INTEGER, d_file7 TEXT, d_m8 INTEGER, d_file8 TEXT, d_m9 INTEGER, d_file9 TEXT, d_m10 INTEGER, d_file10 TEXT, d_m11 INTEGER, d_file11 TEXT, d_m12 INTEGER, d_file12 TEXT, d_m13 INTEGER, d_file13 TEXT, d_m14 INTEGER, d_file14 TEXT, d_m15 INTEGER, d_file15 TEXT);
CREATE TABLE fasl_doa (d_id INTEGER, f_id INTEGER, fd_order INTEGER);
CREATE TABLE text (t_id INTEGER PRIMARY KEY, d_id INTEGER, t_row INTEGER, t_page INTEGER, t_text TEXT NOT NULL, t_search TEXT, t_translate TEXT, t_mainText INTEGER, t_hasText INTEGER, t_time1 INTEGER, t_time2 INTEGER, t_time3 INTEGER, t_time4 INTEGER, t_time5 INTEGER, t_time6 INTEGER, t_time7 INTEGER, t_time8 INTEGER, t_time9 INTEGER, t_time10 INTEGER, t_time11 INTEGER, t_time12 INTEGER, t_time13 INTEGER, t_time14 INTEGER, t_time15 INTEGER, t_time_translate INTEGER);
CREATE TABLE favorite (fav_id INTEGER PRIMARY KEY);
INSERT INTO fasl (f_id, f_title, f_order) VALUES (1, 'خطبه‌ها', 1), (2, 'نامه‌ها', 2), (3, 'حکمت‌ها', 3), (4, 'گزیده‌ها', 4);
INSERT INTO madah (m_id, m_title, m_file) VALUES (1, 'قاری نمونه یك', 'sample1'), (2, 'قاری نمونه دو', 'sample2'), (3, 'قاری نمونه سه', 'sample3'), (4, 'ترجمه گویا', 'sample4');
INSERT INTO doa (d_id, d_title, d_shortTitke, d_translate, d_translate_file, d_m1, d_file1, d_m2, d_file2, d_m3, d_file3) VALUES (1, 'خطبه ۱ - در ستایش آفریدگار', 'خطبه ۱', 4, 'd1_tr', 1, 'd1_m1', 2, 'd1_m2', 3, 'd1_m3');
INSERT INTO doa (d_id, d_title, d_shortTitke, d_translate, d_translate_file, d_m1, d_file1, d_m2, d_file2) VALUES (2, 'خطبه ۲ - در شب و روز', 'خطبه ۲', 4, 'd2_tr', 1, 'd2_m1', 2, 'd2_m2');
INSERT INTO doa (d_id, d_title, d_shortTitke, d_translate, d_translate_file, d_m1, d_file1) VALUES (3, 'نامه ۱ - در دانش', 'نامه ۱', 4, 'd3_tr', 3, 'd3_m3');
INSERT INTO doa (d_id, d_title, d_shortTitke, d_translate, d_translate_file, d_m1, d_file1) VALUES (10, 'حكمت ۱ - در شكیبایی', 'حكمت ۱', 4, 'd10_tr', 1, 'd10_m1');
INSERT INTO doa (d_id, d_title, d_shortTitke, d_translate, d_translate_file, d_m1, d_file1) VALUES (11, 'نامه ۲ - در میانه‌روی', 'نامه ۲', 4, 'd11_tr', 2, 'd11_m2');
INSERT INTO doa (d_id, d_title, d_shortTitke, d_translate, d_translate_file, d_m1, d_file1) VALUES (12, 'گزیده ۱ - در نیكی', 'گزیده ۱', 4, 'd12_tr', 3, 'd12_m3');
INSERT INTO fasl_doa (d_id, f_id, fd_order) VALUES (1, 1, 1), (2, 1, 2), (3, 2, 1), (11, 2, 2), (10, 3, 1), (12, 4, 1), (10, 4, 2);
INSERT INTO text (t_id, d_id, t_row, t_page, t_text, t_search, t_translate, t_mainText, t_hasText, t_time1, t_time2, t_time_translate) VALUES
(1, 1, 1, 1, 'الحَمدُ لِلّهِ# الَّذي خَلَقَ السَّماواتِ$ وَالأَرضَ', 'الحمد لله الذی خلق السماوات والارض', 'ستایش خدای را كه آسمان‌ها و زمین را آفرید', 0, 1, 0, 0, 0),
(2, 1, 2, 1, 'وَجَعَلَ اللَّيلَ# سَكَناً وَالنَّهارَ مَعاشاً', 'وجعل اللیل سكنا والنهار معاشا', 'و شب را آرامش و روز را هنگام كار قرار داد', 0, 1, 2000, 2500, 3000),
(3, 1, 3, 1, 'وَأَنزَلَ مِنَ السَّماءِ ماءً$ طَهوراً', 'وانزل من السماء ماء طهورا', 'و از آسمان آبی پاك فرو فرستاد', 0, 1, 4000, 5000, 6000),
(4, 1, 4, 2, 'فَأَحيا بِهِ الأَرضَ# بَعدَ مَوتِها', 'فاحیا به الارض بعد موتها', 'پس زمین را پس از مردنش با آن زنده كرد', 0, 1, 6000, 7500, 9000),
(5, 1, 5, 2, 'وَهُوَ اللَّطيفُ الخَبيرُ', 'وهو اللطیف الخبیر', 'و او باریك‌بین و آگاه است', 0, 1, 8000, 10000, 12000),
(6, 1, 6, 2, 'پایان خطبه', 'پایان خطبه', 'پایان خطبه', 1, 1, NULL, NULL, NULL),
(7, 2, 1, 1, 'اللَّيلُ وَالنَّهارُ# يَعمَلانِ فيكَ', 'اللیل والنهار یعملان فیك', 'شب و روز در تو كار می‌كنند', 0, 1, 0, 0, 0),
(8, 2, 2, 1, 'فَاعمَل فيهِما$ خَيراً', 'فاعمل فیهما خیرا', 'پس تو نیز در آن دو نیكی كن', 0, 1, 2000, 2500, 3000),
(9, 2, 3, 1, 'وَخَيرُ الأُمورِ أَوسَطُها', 'وخیر الامور اوسطها', 'و بهترین كارها میانه‌ترین آن‌هاست', 0, 1, 4000, 5000, 6000),
(10, 3, 1, 1, 'العِلمُ خَيرٌ# مِنَ المالِ', 'العلم خیر من المال', 'دانش از مال بهتر است', 0, 1, 0, NULL, 0),
(11, 3, 2, 1, 'العِلمُ يَحرُسُكَ$ وَأَنتَ تَحرُسُ المالَ', 'العلم یحرسك وانت تحرس المال', 'دانش تو را نگاه می‌دارد و تو مال را', 0, 1, 2000, NULL, 3000),
(12, 10, 1, 1, 'الصَّبرُ مِفتاحُ# الفَرَجِ', 'الصبر مفتاح الفرج', 'شكیبایی كلید گشایش است', 0, 1, 0, NULL, 0),
(13, 10, 2, 1, 'مَن صَبَرَ ظَفِرَ', 'من صبر ظفر', 'هر كه شكیبایی كرد پیروز شد', 0, 1, 2000, NULL, 3000),
(14, 11, 1, 1, 'خَيرُ الأُمورِ# أَوسَطُها', 'خیر الامور اوسطها', 'بهترین كارها میانه‌ترین آن‌هاست', 0, 1, 0, NULL, 0),
(15, 11, 2, 1, 'الدُّنيا دارُ مَمَرٍّ$ لا دارُ مَقَرٍّ', 'الدنیا دار ممر لا دار مقر', 'دنیا سرای گذر است نه سرای ماندن', 0, 1, 2000, NULL, 3000),
(16, 12, 1, 1, 'أَحسِن# كَما تُحِبُّ أَن يُحسَنَ إِلَيكَ', 'احسن كما تحب ان یحسن الیك', 'نیكی كن چنان كه دوست داری به تو نیكی شود', 0, 1, 0, NULL, 0);
