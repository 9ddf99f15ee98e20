package com.calreto.iap;

import java.util.ArrayList;
import java.util.List;

// The purchases the store says the user owns and has not consumed yet.
public class Inventory
{
	private final List<Purchase> mPurchases = new ArrayList<Purchase>();

	void addPurchase(Purchase purchase)
	{
		mPurchases.add(purchase);
	}

	public List<Purchase> getAllPurchases()
	{
		return new ArrayList<Purchase>(mPurchases);
	}
}
