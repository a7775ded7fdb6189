/* Stand-in for the RuStore pay SDK's ProductInteractor: looks products up in the stand-in's catalogue
 * (or fails once after RuStorePayClient.failNextProductFetch). */
package ru.rustore.sdk.pay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import ru.rustore.sdk.core.tasks.Task;
import ru.rustore.sdk.pay.model.Product;
import ru.rustore.sdk.pay.model.ProductId;

public final class ProductInteractor {
  ProductInteractor() {
  }

  public Task<List<Product>> getProducts(final List<ProductId> productIds) {
    if ( RuStorePayClient.s_FailNextProductFetch ) {
      RuStorePayClient.s_FailNextProductFetch = false;
      return Task.failure(new IOException("No network connection"));
    }
    final List<Product> found = new ArrayList<>();
    for ( ProductId id : productIds ) {
      final Product product = RuStorePayClient.s_Catalogue.get(id.getValue());
      if ( product != null ) {
        found.add(product);
      }
    }
    return Task.success(found);
  }
}
