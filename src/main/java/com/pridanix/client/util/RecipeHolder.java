/*
 * Lists the recipes a crafter is offered, each with how many times it can be made from a pool of
 * entities. getAllRecipesFrom counts the pool per dna and adds the crafter itself. It then scans
 * each recipe of each dna from DnaMap.getRecipes() and takes the smallest whole multiple over its
 * ingredient pairs.
 */
package com.pridanix.client.util;

import com.renrevex.ge.Ge;
import com.pridanix.DnaMap;
import com.pridanix.api.dna.Dna;
import com.pridanix.api.dna.Recipe;
import com.pridanix.client.C;
import com.pridanix.client.entity.Entity;
import com.pridanix.types.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecipeHolder {

	public final Dna		dna;
	public final Recipe	recipe;
	/**
	 * Times the recipe can be made: 0 when an ingredient is missing or short, -1 for a recipe with
	 * no ingredient pairs.
	 */
	public final int		amount;
	public final int		recipeIndex;

	public RecipeHolder(Dna dna, Recipe recipe, int amount, int recipeIndex) {
		this.dna = dna;
		this.recipe = recipe;
		this.amount = amount;
		this.recipeIndex = recipeIndex;
	}

	public static ArrayList<RecipeHolder> getAllRecipesFrom(Entity crafter, ArrayList<Entity> container) {
		ArrayList<RecipeHolder> result = new ArrayList<>();
		if (container != null) {
			Map<Dna, Integer> inventory = new HashMap<>();

			// Count each dna in the ingredient pool
			int containerSize = container.size();
			Entity entity;
			Integer amount;
			for (int i = 0; i < containerSize; i++) {
				entity = container.get(i);

				amount = inventory.get(entity.dna);
				if (amount == null) {
					amount = 1;
				} else {
					amount = amount + 1;
				}
				inventory.put(entity.dna, amount);
			}

			// Add crafter also
			Integer crafterAmount = inventory.get(crafter.dna);
			if (crafterAmount == null) {
				crafterAmount = 0;
			}
			// The crafter adds one unit on top of any copies in the container, so a recipe listing
			// it can be met.
			inventory.put(crafter.dna, crafterAmount + 1);

			// -------------------------------------------

			Recipe recipe;

			short[] ingredients;
			short amountRequired;
			short dnaIdRequired;
			Dna dnaRequired;
			int amountInInventory;

			boolean isValid;
			boolean canMakeOne;
			boolean requiresCrafter;
			int amountAvailable;
			int availableAmount;

			for (Dna dna : DnaMap.getRecipes()) {
				for (int r = 0; r < dna.recipes.length; r++) {
					recipe = dna.recipes[r];
					ingredients = recipe.ingredients;

					isValid = false;
					canMakeOne = false;
					requiresCrafter = false;
					availableAmount = -1;

					// Ingredients are flat pairs of amount then dna id, and a trailing odd element
					// is skipped. availableAmount stays -1 until a positive amount is met, then
					// keeps the minimum of have / need: 5 wood needing 2 and 1 crafter needing 1
					// give min(2, 1) = 1.
					for (int i = 0; i < ingredients.length - 1; i += 2) {
						amountRequired = ingredients[i]; // 0
						dnaIdRequired = ingredients[i + 1]; // 1

						// Recipes listing the crafter's own dna are kept for any crafter, while
						// C.player also gets every recipe without a CRAFT ingredient. Kept recipes
						// include ones with amount 0.
						if (dnaIdRequired == crafter.dna.id) {
							isValid = true;
						}

						dnaRequired = DnaMap.get(dnaIdRequired);
						// The CRAFT action marks a crafter dna. Recipes needing one are
						// hidden from the player crafting alone.
						if ((dnaRequired.actions & Action.CRAFT) == Action.CRAFT) {
							requiresCrafter = true;
						}

						if (inventory.containsKey(dnaRequired)) {
							// Has ingridient
							amountInInventory = inventory.get(dnaRequired);
							if (amountInInventory >= amountRequired) {
								// Have enough ingredient for one
								if (amountRequired > 0) {
									amountAvailable = amountInInventory / amountRequired;

									if (amountAvailable < availableAmount || availableAmount == -1) {
										availableAmount = amountAvailable;
									}

								} else if (availableAmount == -1) {
									// A present ingredient with amount 0 or less limits nothing,
									// and yields 1 only if no positive amount sets
									// availableAmount.
									canMakeOne = true;
								}
							} else {
								if (amountRequired > 0) {
									// No enough ingredient
									availableAmount = 0;
								}
							}
						} else {
							// No ingredient
							availableAmount = 0;
						}
					}

					// adjust if can make since 0
					if (availableAmount == -1 && canMakeOne) {
						availableAmount = 1;
					}

					// <<<<< VALIDATE OPTION >>>
					if ((crafter == C.player) && !requiresCrafter) {
						// Player is crafting and no crafter ingredient is needed
						result.add(new RecipeHolder(dna, recipe, availableAmount, r));
					} else if (isValid) {
						// Is valid
						result.add(new RecipeHolder(dna, recipe, availableAmount, r));
					}
				}
			}
		} else {
			// A null container gives an empty list after logging.
			Ge.log.e("Empty container when crafting with " + crafter);
		}
		return result;
	}

}
