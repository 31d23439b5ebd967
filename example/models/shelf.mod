model shelf : Library {
  s1 : Shelf (
    label = "Fiction",
    books = Book[
      b1 : Book (title = "Dune", edition = 3, price = 9.5),
      b2 : Book (title = "Dune Messiah", edition = 1, price = 8.0, sequel = b1)
    ]
  )
}
