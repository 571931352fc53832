package galrefen;

/**
 * Interface implementing Methods getting and setting a Tooltip.
 */
public interface IUiObjectEinstellungenTooltip {
    /**
     * Returns the translatable tooltip text.
     */
    Ci18nString geti18nTooltip();

    void seti18nTooltip(Ci18nString toolTip);	
}
