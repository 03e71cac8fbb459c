package com.priredex.android.pages.myProfile;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

/**
 * Ovaj fragment prikazuje komentare koje je korisnik sačuvao. Od MyCommentsFragment-a se razlikuje samo po upitu,
 * poruci za prazan prikaz i naslovu.
 */

public class MyBookmarkedCommentsFragment extends MyCommentsFragment
{


    /*
     *
     *  Overriden methods
     *
     */


    /**
     * Metoda koja zadaje upit ka bazi podataka, koji se koristi za prikaz sačuvanih komentara korisnika.
     *
     * @return - query objekat
     */
    @Override
    public Query buildQuery(DatabaseReference rootReference)
    {
        Query sQuery;
        // Reads the bookmarked comments node keyed by the current user id, so the list only ever
        // shows that user's bookmarks.
        sQuery = rootReference.child("userMyBookmarkedComments").child(getCurrentUserId());

        return sQuery;
    }


    /**
     * Metoda koja vraća tekstualnu poruku (poziva se u slučaju kada nema podataka za prikaz).
     */
    @Override
    public String getEmptyMessage()
    {
        return "Niste sačuvali nijedan komentar";
    }


    /**
     * Overrides the header text that initViews in MyCommentsFragment writes into the
     * item_authorName view.
     */
    @Override
    public String getTitle()
    {
        return "Sačuvani komentari";
    }

}
