package com.galsavik.digitalsignageTv.mvvm.data;

/**
 * The repository class for contents related action .
 */
public final class ContentsRepository {
}
