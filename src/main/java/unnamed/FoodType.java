package unnamed;

import com.freestylelibre.app.es.R;

/**
 * Meal of a food note. The order is the order of the food type spinner.
 */
public enum FoodType {
    NONE(R.string.foodTypeNone),
    BREAKFAST(R.string.foodTypeBreakfast),
    LUNCH(R.string.foodTypeLunch),
    DINNER(R.string.foodTypeDinner),
    SNACK(R.string.foodTypeSnack);

    public final int labelRes;

    FoodType(int labelRes) {
        this.labelRes = labelRes;
    }
}
