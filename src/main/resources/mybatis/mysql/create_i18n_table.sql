-- Table read by I18nMapper.xml: the text of each i18n key per language (e.g. en_US, zh_CN).
CREATE TABLE t_i18n (
    i18n_key VARCHAR(255) NOT NULL,
    language VARCHAR(32) NOT NULL,
    i18n_value VARCHAR(4000),
    PRIMARY KEY (i18n_key, language)
);
