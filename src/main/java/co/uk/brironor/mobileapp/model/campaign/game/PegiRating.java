package co.uk.brironor.mobileapp.model.campaign.game;

/**
 * The types of rating that a game can have.
 */
public enum PegiRating {
    /**
     * Each stored name equals its constant name.
     */
    PEGI_3("PEGI_3"),
    PEGI_7("PEGI_7"),
    PEGI_12("PEGI_12"),
    PEGI_16("PEGI_16"),
    PEGI_18("PEGI_18"),
    ;

    private String name;

    PegiRating(String name) {
        this.name = name;
    }
}
