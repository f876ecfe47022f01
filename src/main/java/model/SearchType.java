package model;

/**
 * What a search result list holds: document titles (SEARCH_FEHREST), text rows (SEARCH_MATN) or
 * translation rows (SEARCH_TARJOME). SearchResultAdapter picks each row's look and action by it.
 */
public enum SearchType {
    SEARCH_FEHREST,
    SEARCH_MATN,
    SEARCH_TARJOME
}
